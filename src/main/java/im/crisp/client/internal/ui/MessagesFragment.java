/*
 * Shows the chat session's messages in a RecyclerView and keeps it in step with bus events. The
 * adapter is created on attach from ChatSession's message list, bound when the view is created and
 * dropped on detach. Each handled event hops to the UI thread and then does nothing if the adapter
 * is already gone. Added and sent messages both scroll the list to the bottom, but only those from
 * onMessageAdded are acknowledged on the bus. Listening runs from onStart to onStop.
 */
package im.crisp.client.internal.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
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
import im.crisp.client.internal.image.ChatSession;
import im.crisp.client.internal.messages.MessageListAdapter;
import im.crisp.client.internal.content.AnimationContent;
import im.crisp.client.internal.content.ErrorEvent;
import im.crisp.client.internal.utils.Smiley;

import java.util.List;

public final class MessagesFragment extends Fragment {

    /**
     * Null before onAttach and after onDetach; every helper checks it before use.
     */
    private MessageListAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * The last item's index is the count minus one, so with 5 messages the list scrolls to
     * position 4.
     */
    private void scrollToBottom() {
        if (adapter != null)
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Built at attach time so it already exists when onCreateView binds it to the list.
        adapter = new MessageListAdapter(context, ChatSession.getInstance().getMessages());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.crisp_fragment_messages, container, false);

        recyclerView = rootView.findViewById(R.id.crisp_fragment_messages);
        recyclerView.setAdapter(adapter);

        // Opens the view with the latest message in sight.
        scrollToBottom();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unbinds the adapter from the view before the field is cleared, so the RecyclerView no
        // longer holds it.
        recyclerView.setAdapter(null);
        adapter = null;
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

        // Adapter changes must run on the UI thread; a null activity means the fragment is
        // detached and the event is dropped.
        @Override
        public void onMessageAdded(@NonNull Message message) {
            Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> addMessage(message));
        }

        @Override
        public void onMessageRemoved(@NonNull Message message) {
            Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> deleteMessage(message));
        }

        @Override
        public void onIdentityField(MessageActions.IdentityFieldType type) {
            Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> updateIdentity(type));
        }

        @Override
        public void onAnimation(AnimationContent animation) {

        }

        @Override
        public void onMessageConfirmed(@NonNull Message message) {
            Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> confirmMessage(message));
        }

        // A sent message is inserted like an added one but is not acknowledged on the bus.
        @Override
        public void onMessageSent(@NonNull Message message) {
            Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> appendMessage(message));
        }

        @Override
        public void onMessageUpdated(@NonNull Message message) {
            Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> updateMessage(message));
        }

        @Override
        public void onMessageFailed(@NonNull Message message) {
            Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> markFailed(message));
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

        }

        @Override
        public void onSmiley(Smiley smiley) {

        }

        @Override
        public void onFailure(@NonNull Throwable throwable) {

        }

        @Override
        public void onMessagesRead(@NonNull List<Long> ids) {
            Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> markRead(ids));
        }

        @Override
        public void onMediaSelectionToggled(boolean isVisible) {

        }

        // Sets the identity field on the adapter and scrolls to that item so the user sees it.
        private void updateIdentity(MessageActions.IdentityFieldType type) {
            if (adapter != null) {
                int position = adapter.getIdentityPosition();
                // NO_POSITION means the adapter has no identity item; in that case nothing is
                // changed or scrolled.
                if (position != RecyclerView.NO_POSITION) {
                    adapter.setIdentityField(type);
                    recyclerView.scrollToPosition(position);
                }
            }
        }

        private void markRead(List<Long> ids) {
            if (adapter != null) adapter.onMessagesRead(ids);
        }

        private void confirmMessage(Message message) {
            if (adapter != null) adapter.onMessageConfirmed(message);
        }

        // The acknowledgement is sent only after the adapter has taken the message, so no
        // acknowledgement goes out while the adapter is null.
        private void addMessage(Message message) {
            if (adapter != null) {
                adapter.onMessageAdded(message);
                scrollToBottom();
                CrispBus.getInstance().acknowledgeMessage(message);
            }
        }

        private void deleteMessage(Message message) {
            if (adapter != null) adapter.onMessageDeleted(message);
        }

        // Same as addMessage without the bus acknowledgement; onMessageSent uses this one.
        private void appendMessage(Message message) {
            if (adapter != null) {
                adapter.onMessageAdded(message);
                scrollToBottom();
            }
        }

        private void updateMessage(Message message) {
            if (adapter != null) adapter.onMessageUpdated(message);
        }

        private void markFailed(Message message) {
            if (adapter != null) adapter.onMessageFailed(message);
        }
    };
}
