/*
 * Builds a three-column grid of animations under a search field. Each edit of the field, and each
 * onStart, sends an animations request through the bus with the trimmed text. The answer comes
 * back on the bus listener, which is registered only between onStart and onStop, and replaces the
 * adapter's whole list on the UI thread. Each cell loads its GIF through the image cache and shows
 * a single frame of it, not an animation. A tap on a cell asks the bus to show that animation.
 */
package im.crisp.client.internal.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.internal.bus.CrispBus;
import im.crisp.client.internal.content.AnimationContent;
import im.crisp.client.internal.content.ErrorEvent;
import im.crisp.client.internal.data.Message;
import im.crisp.client.internal.event.ActionEvent;
import im.crisp.client.internal.event.ChannelEvent;
import im.crisp.client.internal.event.DataEvent;
import im.crisp.client.internal.event.EventItem;
import im.crisp.client.internal.event.LoadEvent;
import im.crisp.client.internal.event.ReadyEvent;
import im.crisp.client.internal.image.ImageCache;
import im.crisp.client.internal.model.MessageActions;
import im.crisp.client.internal.request.ChatRequest;
import im.crisp.client.internal.utils.GifImage;
import im.crisp.client.internal.utils.Smiley;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link Fragment} of the GIF tab: a search field and a grid of the animations the relay lists
 * for it. A tap sends the animation.
 */
public final class GifsFragment extends Fragment {

    /**
     * Number of columns in the grid; with 3, a list of 7 animations fills rows of 3, 3 and 1.
     */
    private static final int SPAN_COUNT = 3;

    /**
     * Created with the fragment rather than with its view, so a recreated view attaches the same
     * adapter and keeps showing the last list until a new answer arrives.
     */
    private final GifAdapter adapter = new GifAdapter();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.crisp_fragment_gifs, container, false);

        RecyclerView recyclerView = rootView.findViewById(R.id.crisp_recycler_gifs);
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), SPAN_COUNT));
        recyclerView.setAdapter(adapter);

        AppCompatEditText searchField = rootView.findViewById(R.id.crisp_field_gifs_search);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only the text after the change is searched
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the text after the change is searched
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit sends its own request; trimming makes "cat " and "cat" the same
                // query, and a field of only spaces sends an empty query.
                search(s.toString().trim());
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        CrispBus.getInstance().addListener(listener);
        // Asked only once listening, so the answer cannot arrive before the listener is added
        AppCompatEditText searchField = requireView().findViewById(R.id.crisp_field_gifs_search);
        search(String.valueOf(searchField.getText()).trim());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Answers that arrive while stopped are dropped, which is why onStart searches again.
        CrispBus.getInstance().removeListener(listener);
    }

    /**
     * Nothing is returned here; the result arrives later through onAnimationsListed, and only
     * while the listener is registered.
     */
    private static void search(@NonNull String query) {
        CrispBus.getInstance().sendRequest(ChatRequest.animations(query));
    }

    /**
     * Only onAnimationsListed acts; every other bus event is ignored by this fragment.
     */
    private final CrispBus.Listener listener = new CrispBus.Listener() {
        @Override
        public void onStarted() {

        }

        @Override
        public void onGalleryClosed() {

        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onMessageAdded(@NonNull Message message) {

        }

        @Override
        public void onMessageRemoved(@NonNull Message message) {

        }

        @Override
        public void onIdentityField(MessageActions.IdentityFieldType type) {

        }

        @Override
        public void onAnimation(AnimationContent animation) {

        }

        @Override
        public void onMessageConfirmed(@NonNull Message message) {

        }

        @Override
        public void onMessageSent(@NonNull Message message) {

        }

        @Override
        public void onMessageUpdated(@NonNull Message message) {

        }

        @Override
        public void onMessageFailed(@NonNull Message message) {

        }

        @Override
        public void onGalleryOpened(@NonNull ErrorEvent file) {

        }

        @Override
        public void onUploadUrlGenerated(@NonNull ActionEvent actionEvent) {

        }

        @Override
        public void onArticlesSearched(@NonNull ChannelEvent channelEvent) {

        }

        @Override
        public void onArticlesSuggested(@NonNull DataEvent dataEvent) {

        }

        @Override
        public void onAnimationsListed(@NonNull EventItem eventItem) {
            // The bus may call from another thread, so the adapter is only touched on the UI
            // thread; if the fragment has no activity, the list is dropped.
            Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> adapter.setAnimations(eventItem.getAnimations()));
        }

        @Override
        public void onSessionState(@NonNull LoadEvent loadEvent) {

        }

        @Override
        public void onSettings(@NonNull ReadyEvent readyEvent) {

        }

        @Override
        public void onSmiley(Smiley smiley) {

        }

        @Override
        public void onFailure(@NonNull Throwable throwable) {

        }

        @Override
        public void onMessagesRead(@NonNull List<Long> ids) {

        }

        @Override
        public void onMediaSelectionToggled(boolean isVisible) {

        }
    };

    private static final class GifAdapter extends RecyclerView.Adapter<GifHolder> {
        private List<AnimationContent> animations = new ArrayList<>();

        void setAnimations(@NonNull List<AnimationContent> animations) {
            // The given list is kept as is, not copied, and notifyDataSetChanged rebinds every
            // visible cell.
            this.animations = animations;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return animations.size();
        }

        @NonNull
        @Override
        public GifHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_row_gif, parent, false);
            return new GifHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull GifHolder holder, int position) {
            // Binding starts a GIF load for the cell, so rebinding a cell starts another load.
            holder.bind(animations.get(position));
        }
    }

    /**
     * Shows one frame of its GIF. A GIF that arrives after the cell was rebound to another one is
     * dropped, and a cell whose GIF fails stays empty.
     */
    private static final class GifHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView imageView;
        private AnimationContent animation;

        GifHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.crisp_image_gif);
        }

        void bind(@NonNull AnimationContent animation) {
            // Stored before the load starts, so the callback can tell whether the cell still shows
            // this animation.
            this.animation = animation;
            // A recycled cell would otherwise keep showing its previous GIF while the new one
            // loads.
            imageView.setImageDrawable(null);
            imageView.setOnClickListener(v -> CrispBus.getInstance().showAnimation(animation));

            ImageCache.getDefaultInstance().loadGif(animation, new ImageCache.GifCallback() {
                @Override
                public void onGifReady(@NonNull GifImage image) {
                    // Advances once and takes the frame that is then current; this single frame is
                    // all the cell ever shows.
                    image.advance();
                    Bitmap frame = image.getCurrentFrame();
                    // The callback may run off the UI thread, so the view is set on the UI thread.
                    Crisp.runOnUiThread(() -> {
                        // The check compares references, so a cell rebound to a different object
                        // is skipped even if that object holds the same GIF.
                        if (GifHolder.this.animation == animation) imageView.setImageBitmap(frame);
                    });
                }

                @Override
                public void onGifFailed() {
                    // The cell was cleared when bound, so it stays empty
                }
            });
        }
    }
}
