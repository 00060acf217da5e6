/*
 * Runs the chat screen: it inflates the layout, adds the header, messages and compose child
 * fragments on first creation, and shows banners, an alert line, dialogs, a media selection panel
 * and a gallery. While the fragment is started, it listens to the chat bus and to connectivity
 * changes; `onStart` registers both listeners and `onStop` removes them. Each handling callback
 * first checks that an activity is attached, then moves its work to the UI thread. The dead,
 * offline and retry dialogs share one tag in the parent fragment manager, so showing one first
 * removes whichever of them is on screen. The media panel's visibility is saved across restores.
 */
package im.crisp.client.internal.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import im.crisp.client.R;
import im.crisp.client.internal.bus.BusStatus;
import im.crisp.client.internal.bus.CrispBus;
import im.crisp.client.internal.bus.CrispBus.Listener;
import im.crisp.client.internal.content.AnimationContent;
import im.crisp.client.internal.content.ErrorEvent;
import im.crisp.client.internal.dialog.ActionSheet;
import im.crisp.client.internal.dialog.DeadDialog;
import im.crisp.client.internal.dialog.OfflineDialog;
import im.crisp.client.internal.dialog.RetryDialog;
import im.crisp.client.internal.error.RetryableException;
import im.crisp.client.internal.event.ActionEvent;
import im.crisp.client.internal.event.ChannelEvent;
import im.crisp.client.internal.event.DataEvent;
import im.crisp.client.internal.event.EventItem;
import im.crisp.client.internal.event.LoadEvent;
import im.crisp.client.internal.event.ReadyEvent;
import im.crisp.client.internal.model.Channel.ChannelItem;
import im.crisp.client.internal.data.Message;
import im.crisp.client.internal.model.MessageActions;
import im.crisp.client.internal.model.MessageActions.IdentityFieldType;
import im.crisp.client.internal.model.SessionState;
import im.crisp.client.internal.network.NetworkUtils;
import im.crisp.client.internal.image.ChatSession;
import im.crisp.client.internal.utils.DurationFormat;
import im.crisp.client.internal.utils.Smiley;
import im.crisp.client.internal.utils.Theme;
import im.crisp.client.internal.utils.Theme.ThemeColor;

import java.util.AbstractCollection;
import java.util.Date;
import java.util.List;

public final class ChatFragment extends Fragment {
    /**
     * A dead session's banner appears only once its timestamp is older than this many milliseconds
     * (180000 ms, three minutes).
     */
    private static final int DEAD_TIMEOUT_MS = 180000;

    /**
     * Bundle key for whether the media selection container was visible; `onCreateView` reads it on
     * restore.
     */
    private static final String MEDIA_SELECTION_SHOWN_KEY = "mediaSelectionShown";

    /**
     * Shared tag for the dead, offline and retry dialogs; `removeDialog` and
     * `dismissProgressDialog` find the current dialog by it.
     */
    private static final String DIALOG_TAG = "im.crisp.client.dialog";

    /**
     * Back stack name of the gallery transaction; `popGallery` pops by this name.
     */
    private static final String GALLERY_TAG = "Gallery";

    /**
     * Zero means no theme key recorded yet; `applyTheme` stores the first key it sees and
     * recreates the activity on any later, different key.
     */
    private int themeKey = 0;

    /**
     * The view fields are assigned in `onCreateView`; listener callbacks use them only after
     * `onStart` has registered the listeners, which follows view creation.
     */
    private LinearLayout deadBanner;

    private View deadSeparator;

    private LinearLayout offlineBanner;

    private View offlineSeparator;

    private AppCompatTextView alertText;

    private FrameLayout mediaSelectionContainer;

    private FloatingActionButton debugFab;

    /**
     * Bus listener, registered only between `onStart` and `onStop`; callbacks may arrive off the
     * UI thread, hence each `runOnUiThread`.
     */
    private final Listener chatListener = new Listener() {
        @Override
        public void onSettings(@NonNull ReadyEvent readyEvent) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            // New settings can carry a new theme, which `applyTheme` may turn into an activity
            // recreate.
            activity.runOnUiThread(() -> applyTheme());
        }

        @Override
        public void onSessionState(@NonNull LoadEvent loadEvent) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Any session state means the session has loaded, so the content is shown and the dead
            // progress dialog dismissed.
            activity.runOnUiThread(() -> showContent());

            SessionState sessionState = loadEvent.getSessionState();
            ReadyEvent readyEvent = ChatSession.getInstance().getReadyEvent();
            // The dead banner needs the dead feature enabled in settings and a session whose
            // status is DEAD.
            if (readyEvent != null && readyEvent.settings.deadEnabled && sessionState != null &&
                    sessionState.getStatus() == SessionState.Status.DEAD) {

                long time = sessionState.getTimestamp().getTime();
                long now = new Date().getTime();
                // Example: a session stamped 200000 ms ago gives 200000 > 180000, so the banner
                // shows; at 60000 ms ago nothing is shown or hidden, and the banner keeps its
                // earlier state.
                if ((now - time) > DEAD_TIMEOUT_MS) {
                    activity.runOnUiThread(() -> {
                        showDeadBanner(activity, readyEvent);
                    });
                }
            } else {
                // Otherwise, as for a session that is no longer dead, a banner shown before goes
                activity.runOnUiThread(() -> hideDeadBanner());
            }

            // `updateAlerts` reads the events stored in `ChatSession`, not the `loadEvent` passed
            // here.
            activity.runOnUiThread(() -> updateAlerts());
        }

        @Override
        public void onPaused() {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            // A paused bus shows the offline banner at once.
            activity.runOnUiThread(() -> setOfflineBannerVisible(true));
        }

        @Override
        public void onStarted() {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            // On restart the banner is hidden only if the device has a network; otherwise it stays
            // as it was.
            activity.runOnUiThread(() -> updateOfflineBanner(activity));
        }

        @Override
        public void onFailure(@NonNull Throwable throwable) {
            // Only retryable failures reach the user, as a retry dialog; all other throwables are
            // ignored here.
            if (!(throwable instanceof RetryableException)) {
                return;
            }
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                // The exception carries the action the dialog re-runs when the user taps retry.
                showRetryDialog(((RetryableException) throwable).getRetryAction());
            });
        }

        @Override
        public void onMediaSelectionToggled(boolean visible) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // The panel flips according to the container's current visibility.
            activity.runOnUiThread(() -> toggleMediaSelection());
        }

        @Override
        public void onGalleryOpened(@NonNull ErrorEvent file) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                showGallery(file);
            });
        }

        @Override
        public void onAnimation(AnimationContent animationContent) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Picking an animation closes the media selection panel.
            activity.runOnUiThread(() -> hideMediaSelection());
        }

        @Override
        public void onSmiley(Smiley smiley) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Picking a smiley closes the media selection panel in the same way.
            activity.runOnUiThread(() -> hideMediaSelection());
        }

        @Override
        public void onGalleryClosed() {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> popGallery());
        }

        @Override
        public void onStopped() {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // A stopped bus replaces any tagged dialog with the offline dialog.
            activity.runOnUiThread(() -> showOfflineDialog());
        }

        // The message, identity, article, read, animation list and upload callbacks are left
        // empty; this fragment does not react to them.
        @Override
        public void onMessageAdded(@NonNull Message message) {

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
        public void onMessageConfirmed(@NonNull Message message) {

        }

        @Override
        public void onMessageRemoved(@NonNull Message message) {

        }

        @Override
        public void onIdentityField(MessageActions.IdentityFieldType field) {

        }

        @Override
        public void onArticlesSearched(@NonNull ChannelEvent channelEvent) {

        }

        @Override
        public void onArticlesSuggested(@NonNull DataEvent dataEvent) {

        }

        @Override
        public void onMessagesRead(@NonNull List<Long> ids) {

        }

        @Override
        public void onAnimationsListed(@NonNull EventItem eventItem) {

        }

        @Override
        public void onUploadUrlGenerated(@NonNull ActionEvent actionEvent) {

        }
    };

    /**
     * Connectivity listener; it shows or hides the same offline banner that the bus callbacks
     * toggle.
     */
    private final NetworkUtils.ConnectivityListener connectionListener = new NetworkUtils.ConnectivityListener() {
        @Override
        public void onConnected() {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> hideOfflineBanner());
        }

        @Override
        public void onDisconnected() {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> showOfflineBanner());
        }

        private void hideOfflineBanner() {
            // A returning network hides the banner only if the bus is connected too, so a restored
            // network with a down bus keeps it shown.
            if (BusStatus.isConnected()) {
                setOfflineBannerVisible(false);
            }
        }

        private void showOfflineBanner() {
            setOfflineBannerVisible(true);
        }
    };

    /**
     * Used on bus start: with no network the banner is left untouched, with a network it is
     * hidden.
     */
    private void updateOfflineBanner(@NonNull FragmentActivity activity) {
        if (!NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            return;
        }

        setOfflineBannerVisible(false);
    }

    /**
     * Tapping the dead banner opens the channel item taken from the ready event.
     */
    private void showDeadBanner(@NonNull FragmentActivity activity, @NonNull ReadyEvent readyEvent) {
        showBannerAction(activity, readyEvent.channel.getChannelItem());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here, because the fragment manager attaches
        // it.
        View root = inflater.inflate(R.layout.crisp_fragment_chat, container, false);

        deadBanner = root.findViewById(R.id.crisp_banner_status_dead);

        AppCompatTextView deadLinkText = root.findViewById(R.id.crisp_link_banner_dead);
        // The link text from the layout is passed through `DurationFormat` before it is shown.
        deadLinkText.setText(DurationFormat.format(deadLinkText.getText().toString()));
        deadSeparator = root.findViewById(R.id.crisp_separator_banner_dead);

        offlineBanner = root.findViewById(R.id.crisp_banner_offline);
        offlineSeparator = root.findViewById(R.id.crisp_separator_banner_offline);

        alertText = root.findViewById(R.id.crisp_alert);

        mediaSelectionContainer = root.findViewById(R.id.crisp_fragment_media_selection_placeholder);

        debugFab = root.findViewById(R.id.crisp_fab_debug);
        // The debug button starts hidden; its click listener still opens the action sheet if it is
        // ever made visible.
        debugFab.setVisibility(View.GONE);
        debugFab.setOnClickListener(this::showActionSheet);

        // Child fragments are added only on first creation. After a restore, the child fragment
        // manager re-creates them itself, and adding them again would duplicate them; the media
        // selection fragment too. Only the container's visibility is restored by hand, from the
        // flag saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            this.setupChildFragments();

            hideMediaSelection();
        } else {
            if (savedInstanceState.getBoolean(MEDIA_SELECTION_SHOWN_KEY)) {
                mediaSelectionContainer.setVisibility(View.VISIBLE);
            } else {
                hideMediaSelection();
            }
        }

        // The first call records the theme key, so a later change can be detected.
        applyTheme();

        // Each view creation shows the dead dialog as a progress dialog; `showContent` dismisses
        // it once a session state arrives.
        showDeadDialog();

        return root;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved from the live container, so a restore reopens the panel only if it was open.
        outState.putBoolean(MEDIA_SELECTION_SHOWN_KEY, mediaSelectionContainer.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered in `onStart` and removed in `onStop`, so no callback reaches a stopped
        // fragment.
        CrispBus.getInstance().addListener(chatListener);

        NetworkUtils.addListener(connectionListener);
    }

    @Override
    public void onStop() {
        // Listeners are removed before `super.onStop()` so that no callback arrives during the
        // stop itself.
        CrispBus.getInstance().removeListener(chatListener);

        NetworkUtils.removeListener(connectionListener);

        super.onStop();
    }

    /**
     * All three child fragments go into one transaction; `commit` runs it later, not immediately.
     */
    private void setupChildFragments() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        HeaderFragment headerFragment = new HeaderFragment();
        transaction.add(R.id.crisp_fragment_header_placeholder, headerFragment);

        MessagesFragment messagesFragment = new MessagesFragment();
        transaction.add(R.id.crisp_fragment_messages_placeholder, messagesFragment);

        ComposeFragment composeFragment = new ComposeFragment();
        transaction.add(R.id.crisp_fragment_compose_placeholder, composeFragment);

        transaction.commit();
    }

    private void showDeadDialog() {
        if (!isAdded()) {
            return;
        }

        FragmentManager fragmentManager = getParentFragmentManager();
        // The earlier tagged dialog is removed before the new one is shown, so at most one of them
        // is present.
        removeDialog(fragmentManager);

        DeadDialog dialog = DeadDialog.create();
        dialog.show(fragmentManager, DIALOG_TAG);
    }

    private void showOfflineDialog() {
        if (!isAdded()) {
            return;
        }

        FragmentManager fragmentManager = getParentFragmentManager();
        removeDialog(fragmentManager);

        OfflineDialog dialog = OfflineDialog.create();
        dialog.show(fragmentManager, DIALOG_TAG);
    }

    /**
     * Commits even when nothing carries the tag, in which case the transaction is empty.
     */
    private void removeDialog(@NonNull FragmentManager fragmentManager) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(DIALOG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }

        ft.commit();
    }

    private void showRetryDialog(Runnable action) {
        if (!isAdded()) {
            return;
        }

        FragmentManager fragmentManager = getParentFragmentManager();
        removeDialog(fragmentManager);

        // Retry re-runs the failed action; closing the dialog finishes the whole activity.
        RetryDialog dialog = RetryDialog.create(new RetryDialog.Callback() {
            @Override
            public void onRetry() {
                action.run();
            }

            @Override
            public void onClose() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.finish();
            }
        });
        dialog.show(fragmentManager, DIALOG_TAG);
    }

    private void showGallery(@NonNull ErrorEvent file) {
        if (!isAdded()) {
            return;
        }

        // The gallery goes into the parent's gallery container and is put on the back stack, so
        // Back removes it.
        GalleryFragment gallery = GalleryFragment.newInstance(file);
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        ft.add(R.id.crisp_fragment_gallery, gallery);
        ft.addToBackStack(GALLERY_TAG);
        ft.commit();
    }

    private void popGallery() {
        if (!isAdded()) {
            return;
        }

        // The inclusive pop removes the gallery entry together with any entries above it.
        getParentFragmentManager().popBackStack(GALLERY_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void showActionSheet(View view) {
        if (!isAdded()) {
            return;
        }

        ActionSheet dialog = ActionSheet.create();
        // Shown with no tag, so `removeDialog` never removes the action sheet.
        dialog.show(getParentFragmentManager(), null);
    }

    /**
     * Alerts have a priority order: invalid email, then the reply warning, else no alert; missing
     * ready or session events also hide it.
     */
    private void updateAlerts() {
        ChatSession chatSession = ChatSession.getInstance();

        LoadEvent loadEvent = chatSession.getSessionEvent();
        ReadyEvent readyEvent = chatSession.getReadyEvent();
        if (readyEvent == null || loadEvent == null) {
            hideAlert();
            return;
        }

        Resources resources = getResources();

        // An invalid email outranks the reply warning. Its red alert is shown on its own and
        // offers the identity prompt again.
        if (loadEvent.isEmailInvalid()) {
            alertText.setBackgroundColor(resources.getColor(R.color.crisp_chat_alert_red_background));
            alertText.setText(resources.getText(R.string.crisp_chat_chat_alerts_email_invalid));
            alertText.setOnClickListener(ChatFragment::onInvalidEmailClick);
            alertText.setVisibility(View.VISIBLE);
            return;
        }

        if (loadEvent.needsReplyWarning()) {
            AbstractCollection<IdentityFieldType> fieldTypes = readyEvent.settings.getIdentityFields();
            // The phone wording applies only when the identity fields are exactly PHONE; for
            // example, PHONE plus EMAIL gives size 2, so the email wording is used.
            boolean hasRequiredPhone = fieldTypes.contains(IdentityFieldType.PHONE) && fieldTypes.size() == 1;
            // A forced reply switches to the "force" variant of the chosen text.
            boolean isReplyForced = readyEvent.settings.isReplyForced();
            alertText.setBackgroundColor(resources.getColor(R.color.crisp_chat_alert_yellow_background));

            if (hasRequiredPhone) {
                alertText.setText(resources.getText(isReplyForced ? R.string.crisp_chat_chat_alerts_warn_reply_phone_force : R.string.crisp_chat_chat_alerts_warn_reply_phone_default));
                alertText.setOnClickListener(ChatFragment::onPhoneClick);
            } else {
                alertText.setText(resources.getText(isReplyForced ? R.string.crisp_chat_chat_alerts_warn_reply_email_force : R.string.crisp_chat_chat_alerts_warn_reply_email_default));
                alertText.setOnClickListener(ChatFragment::onEmailClick);
            }

            alertText.setVisibility(View.VISIBLE);
            return;
        }

        hideAlert();
    }

    /**
     * Static click handlers ask the bus for the matching identity field; the view argument is not
     * used.
     */
    private static void onEmailClick(View ignored) {
        CrispBus.getInstance().notifyIdentityField(IdentityFieldType.EMAIL);
    }

    private static void onPhoneClick(View ignored) {
        CrispBus.getInstance().notifyIdentityField(IdentityFieldType.PHONE);
    }

    private static void onInvalidEmailClick(View ignored) {
        CrispBus.getInstance().promptIdentity();
    }

    private void hideAlert() {
        // The listener is cleared along with the visibility so a hidden alert keeps no click
        // action.
        alertText.setOnClickListener(null);
        alertText.setVisibility(View.GONE);
    }

    private void dismissProgressDialog() {
        if (!isAdded()) {
            return;
        }

        // A missing fragment casts to null and fails the `instanceof` check; only a `DeadDialog`
        // is dismissed, so offline and retry dialogs stay.
        DialogFragment dialog = (DialogFragment) getParentFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (!(dialog instanceof DeadDialog)) {
            return;
        }

        dialog.dismiss();
    }

    private void showContent() {
        View root = getView();
        if (root == null) {
            return;
        }

        // The progress dialog is dismissed before the root view is made visible.
        dismissProgressDialog();

        root.setVisibility(View.VISIBLE);
    }

    private void toggleMediaSelection() {
        // Any state other than VISIBLE, such as GONE, counts as closed, so the panel opens.
        boolean showMediaSelection = mediaSelectionContainer.getVisibility() != View.VISIBLE;
        if (showMediaSelection) {
            showMediaSelection();
        } else {
            hideMediaSelection();
        }
    }

    private void showMediaSelection() {
        // A new media selection fragment is added on each open; `hideMediaSelection` removes it on
        // close.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        MediaSelectionFragment mediaSelectionFragment = new MediaSelectionFragment();
        transaction.add(R.id.crisp_fragment_media_selection_placeholder, mediaSelectionFragment);
        transaction.commit();

        mediaSelectionContainer.setVisibility(View.VISIBLE);
    }

    private void hideMediaSelection() {
        // The container is hidden first, then its fragment is removed if one is present.
        mediaSelectionContainer.setVisibility(View.GONE);

        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.crisp_fragment_media_selection_placeholder);
        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    private static void runBannerAction(ChannelItem channelItem, Context context, View ignored) {
        channelItem.open(context);
    }

    private void showBannerAction(@NonNull Context context, @NonNull ChannelItem channelItem) {
        // The lambda keeps the given context, the activity from the session callback, and uses it
        // when the banner is tapped.
        deadBanner.setOnClickListener(v -> ChatFragment.runBannerAction(channelItem, context, v));
        deadBanner.setVisibility(View.VISIBLE);
    }

    private void hideDeadBanner() {
        deadBanner.setOnClickListener(null);
        deadBanner.setVisibility(View.GONE);
    }

    private void setOfflineBannerVisible(boolean visible) {
        offlineBanner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void applyTheme() {
        // Separator colour is the theme's shade 600 with alpha 0.18.
        int separatorColor = ThemeColor.addAlpha(ThemeColor.getThemeColor().getShade600(), 0.18f);

        deadSeparator.setBackgroundColor(separatorColor);
        offlineSeparator.setBackgroundColor(separatorColor);

        // The debug button takes the same translucent colour.
        debugFab.setBackgroundColor(separatorColor);

        // A theme change after the first application requires recreating the activity
        if (themeKey == 0) {
            themeKey = Theme.getThemeKey();
        } else if (Theme.getThemeKey() != themeKey) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            // The dead progress dialog is dismissed before the activity is recreated.
            dismissProgressDialog();
            activity.recreate();
        }
    }
}
