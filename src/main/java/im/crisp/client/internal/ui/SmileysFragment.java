/*
 * Shows Smiley.getList() in an eight-column grid with spacing between cells. The adapter is made
 * once per attach, while each created view gets its own grid layout manager and spacing
 * decoration. onCreateView calls the onUpdate hook after binding, and the bus listener, attached
 * from onStart to onStop, calls the same hook on the UI thread through refresh when a settings
 * event arrives.
 */
package im.crisp.client.internal.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.bus.CrispBus;
import im.crisp.client.internal.data.Message;
import im.crisp.client.internal.model.MessageActions;
import im.crisp.client.internal.event.ActionEvent;
import im.crisp.client.internal.event.ChannelEvent;
import im.crisp.client.internal.event.DataEvent;
import im.crisp.client.internal.event.EventItem;
import im.crisp.client.internal.event.LoadEvent;
import im.crisp.client.internal.event.ReadyEvent;
import im.crisp.client.internal.content.AnimationContent;
import im.crisp.client.internal.content.ErrorEvent;
import im.crisp.client.internal.smiley.SmileyAdapter;
import im.crisp.client.internal.utils.DensityUtils;
import im.crisp.client.internal.utils.Smiley;

import java.util.List;

/**
 * {@link Fragment} showing the list of smileys in a grid.
 */
public final class SmileysFragment extends Fragment {

    private static final String TAG = SmileysFragment.class.getSimpleName();

    /**
     * Column count for the grid; GridSpacingDecoration also uses it to find the first row.
     */
    private static final int SPAN_COUNT = 8;
    /**
     * Gap between cells in dp, converted to pixels when each view is created.
     */
    private static final int SPACING_DP = 10;

    private GridLayoutManager layoutManager;
    private SmileyAdapter adapter;

    private void onUpdate() {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The adapter is created at attach time and reused by every view created while attached;
        // a layout manager serves one RecyclerView, so each view gets its own.
        adapter = new SmileyAdapter(Smiley.getList());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.crisp_fragment_smileys, container, false);

        RecyclerView recyclerView = rootView.findViewById(R.id.crisp_recycler_smileys);
        // Takes the inflater's context, which is available here even though the view is not yet
        // attached.
        layoutManager = new GridLayoutManager(inflater.getContext(), SPAN_COUNT);
        recyclerView.setLayoutManager(layoutManager);

        // The cast turns the converted size into whole pixels for the decoration.
        RecyclerView.ItemDecoration spacingDecoration = new GridSpacingDecoration((int) DensityUtils.dpToPx(SPACING_DP));
        recyclerView.addItemDecoration(spacingDecoration);

        recyclerView.setAdapter(adapter);

        // Same hook that settings events reach through refresh.
        onUpdate();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        CrispBus.getInstance().addListener(listener);
    }

    @Override
    public void onStop() {
        super.onStop();
        CrispBus.getInstance().removeListener(listener);
    }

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

        }

        @Override
        public void onSessionState(@NonNull LoadEvent loadEvent) {

        }

        @Override
        public void onSettings(@NonNull ReadyEvent readyEvent) {
            Activity activity = getActivity();
            // Skipped when detached; otherwise refresh runs on the UI thread.
            if (activity != null) activity.runOnUiThread(this::refresh);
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

        private void refresh() {
            onUpdate();
        }
    };

    /**
     * Spaces grid cells horizontally by half the spacing on each side and vertically by a full
     * spacing above every row except the first.
     */
    private static final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Integer division truncates toward zero, so NO_POSITION (-1) also gives row 0 and
            // gets no top offset.
            int itemPosition = parent.getChildAdapterPosition(view);
            // Each side gets half, so two neighbouring cells together form the gap. With spacing
            // 27, each side is 13 and the gap is 26, as the odd pixel is lost in integer division.
            outRect.right = spacing / 2;
            outRect.bottom = 0;
            outRect.left = outRect.right;
            // Positions 0 to 7 form row 0 and get no top gap; position 8 gives 8 / 8 = 1, so it
            // gets the full spacing above it.
            if ((itemPosition / SPAN_COUNT) == 0) {
                outRect.top = 0;
            } else {
                outRect.top = spacing;
            }
        }
    }
}
