/*
 * Fills two horizontal lists, operator avatars and contact channels, from the settings event that
 * ChatSession holds. It tries to show them when the view is created, again on every settings
 * event, and on a session state event while the header is hidden. The three view fields are set in
 * onCreateView and read by showSettings, which the bus listener reaches only between onStart and
 * onStop. Because showSettings builds new adapters on each call, it both fills and refreshes the
 * header.
 */
package im.crisp.client.internal.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.avatars.ChannelAdapter;
import im.crisp.client.internal.avatars.OperatorAvatarAdapter;
import im.crisp.client.internal.bus.CrispBus;
import im.crisp.client.internal.content.AnimationContent;
import im.crisp.client.internal.content.ErrorEvent;
import im.crisp.client.internal.data.Message;
import im.crisp.client.internal.data.User;
import im.crisp.client.internal.event.ActionEvent;
import im.crisp.client.internal.event.ChannelEvent;
import im.crisp.client.internal.event.DataEvent;
import im.crisp.client.internal.event.EventItem;
import im.crisp.client.internal.event.LoadEvent;
import im.crisp.client.internal.event.ReadyEvent;
import im.crisp.client.internal.image.ChatSession;
import im.crisp.client.internal.model.MessageAction;
import im.crisp.client.internal.model.MessageActions;
import im.crisp.client.internal.utils.Smiley;
import im.crisp.client.internal.utils.Theme;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat header: the website's operator avatars and its contact channels, taken from the
 * settings. It stays hidden until the settings and the session are known (a failing operator
 * avatar falls back to the website avatar, which needs the session).
 */
public final class HeaderFragment extends Fragment {

    /**
     * Assigned in onCreateView; showSettings relies on them, so it cannot run before the view
     * exists.
     */
    private View root;
    private RecyclerView operatorsView;
    private RecyclerView channelsView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.crisp_fragment_header, container, false);

        operatorsView = root.findViewById(R.id.crisp_recycler_operators);
        operatorsView.setLayoutManager(new LinearLayoutManager(inflater.getContext(), RecyclerView.HORIZONTAL, false));
        channelsView = root.findViewById(R.id.crisp_recycler_channels);
        channelsView.setLayoutManager(new LinearLayoutManager(inflater.getContext(), RecyclerView.HORIZONTAL, false));

        // First attempt, from the cached settings; if the settings or the session are not known
        // yet, the header is hidden and a later bus event shows it.
        showSettings(ChatSession.getInstance().getReadyEvent());

        return root;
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

    /**
     * New adapters are built on each call, so a settings change replaces the operators and
     * channels shown.
     */
    private void showSettings(@Nullable ReadyEvent readyEvent) {
        Activity activity = getActivity();
        // Any one missing input hides the header; for example, settings present but no session
        // event gives GONE.
        if (readyEvent == null || activity == null || ChatSession.getInstance().getSessionEvent() == null) {
            root.setVisibility(View.GONE);
            return;
        }

        List<MessageAction> operators = new ArrayList<>();
        // Each operator becomes one MessageAction, in the order the settings list them.
        for (User operator : readyEvent.getOperators()) {
            operators.add(MessageAction.fromSource(operator));
        }
        operatorsView.setAdapter(new OperatorAvatarAdapter(operators));
        // The channel adapter needs the activity, which is why a null activity hides the header
        // instead.
        channelsView.setAdapter(new ChannelAdapter(activity, readyEvent.channel.getChannelItems()));

        // The theme colour is read again on each call, so a new settings event can also change the
        // background.
        root.setBackgroundColor(Theme.ThemeColor.getThemeColor().getRegular());
        root.setVisibility(View.VISIBLE);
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
            // Bounced to the UI thread because showSettings touches views.
            Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> {
                // Acts only while the header is hidden, so a session change does not rebuild
                // adapters that are already shown; settings changes come through onSettings
                // instead.
                if (root.getVisibility() != View.VISIBLE) showSettings(ChatSession.getInstance().getReadyEvent());
            });
        }

        @Override
        public void onSettings(@NonNull ReadyEvent readyEvent) {
            Activity activity = getActivity();
            // Rebuilds even when the header is already visible, and uses the event passed in
            // rather than the one ChatSession holds.
            if (activity != null) activity.runOnUiThread(() -> showSettings(readyEvent));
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
}
