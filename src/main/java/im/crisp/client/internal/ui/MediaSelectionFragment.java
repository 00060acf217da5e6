/*
 * Builds a two-tab picker in which two check boxes act as mutually exclusive tabs over two stacked
 * placeholders, each holding a child fragment that is added once. onCreateView binds the views,
 * adds the children only on a fresh creation, shows the current tab, applies theme colours and
 * then wires listeners. Because updateTabs runs before setupListeners, its first setChecked calls
 * reach no callback. Between onStart and onStop a bus listener resets to the smileys tab on
 * animation events and reapplies the theme on settings events, both on the UI thread. Tapping the
 * background asks the bus to hide the picker.
 */
package im.crisp.client.internal.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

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
import im.crisp.client.internal.utils.BorderDrawable;
import im.crisp.client.internal.utils.DensityUtils;
import im.crisp.client.internal.utils.Smiley;
import im.crisp.client.internal.utils.Theme;

import java.util.List;

/**
 * {@link Fragment} hosting the smileys and GIFs pickers as two selectable tabs.
 */
public final class MediaSelectionFragment extends Fragment {

    private FrameLayout background;
    private View separator;
    private AppCompatCheckBox smileysCheckBox;
    private AppCompatCheckBox gifsCheckBox;
    private FrameLayout smileysPlaceholder;
    private FrameLayout gifsPlaceholder;
    /**
     * Selected tab, read by updateTabs; a new instance starts on SMILEYS because the value is not
     * written to the saved state bundle.
     */
    private Tab tab = Tab.SMILEYS;

    private void setupListeners() {
        background.setOnClickListener(MediaSelectionFragment::onBackgroundClick);

        smileysCheckBox.setOnCheckedChangeListener(this::onSmileysChecked);

        gifsCheckBox.setOnCheckedChangeListener(this::onGifsChecked);
    }

    /**
     * Static because it uses no instance state; passing false asks the bus to hide the media
     * selection.
     */
    private static void onBackgroundClick(View v) {
        CrispBus.getInstance().toggleMediaSelection(false);
    }

    /**
     * Only the checked transition is handled, so the unchecked callback fired when updateTabs
     * clears this box is ignored and updateTabs is not re-entered. For example, tapping GIFs calls
     * onGifsChecked(true), whose updateTabs unchecks smileys and so calls this with false, which
     * returns at once.
     */
    private void onSmileysChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            tab = Tab.SMILEYS;
            updateTabs();
        }
    }

    /**
     * Both children are added in one transaction; after recreation from saved state the child
     * fragment manager restores them itself, so the caller skips this to avoid duplicates.
     */
    private void addChildFragments() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        ft.add(R.id.crisp_fragment_smileys_placeholder, new SmileysFragment());
        ft.add(R.id.crisp_fragment_gifs_placeholder, new GifsFragment());

        ft.commit();
    }

    private void onGifsChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            tab = Tab.GIFS;
            updateTabs();
        }
    }

    /**
     * Brings both boxes and placeholders in line with tab. Only the unselected box stays enabled,
     * so tapping the selected tab cannot uncheck it and leave no tab chosen. For GIFS: smileys
     * unchecked and enabled, gifs checked and disabled, smileys placeholder GONE, gifs placeholder
     * VISIBLE.
     */
    private void updateTabs() {
        View view;

        switch (tab) {
            case SMILEYS:
                // The other box is cleared before this one is checked, so the two are never
                // checked together.
                gifsCheckBox.setChecked(false);
                smileysCheckBox.setChecked(true);
                gifsCheckBox.setEnabled(true);
                smileysCheckBox.setEnabled(false);
                gifsPlaceholder.setVisibility(View.GONE);
                view = smileysPlaceholder;
                break;
            case GIFS:
                smileysCheckBox.setChecked(false);
                gifsCheckBox.setChecked(true);
                gifsCheckBox.setEnabled(false);
                smileysCheckBox.setEnabled(true);
                smileysPlaceholder.setVisibility(View.GONE);
                view = gifsPlaceholder;
                break;
            default:
                // We really should not reach this point
                return;
        }

        // Only the chosen placeholder is made visible here, as each case has already hidden the
        // other one.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Gives both boxes a 2dp border in the regular white, then a tint list that maps the checked
     * state to the theme's regular colour and every other state to white. The separator takes the
     * theme's 600 shade. Colours are read on each call, so calling again picks up a changed theme.
     */
    private void applyTheme() {
        final Theme.ThemeColor themeColor = Theme.ThemeColor.getThemeColor();

        final int selectedColor = themeColor.getRegular();
        final int deselectedColor = getResources().getColor(R.color.crisp_white_regular);

        separator.setBackgroundColor(themeColor.getShade600());

        smileysCheckBox.setBackgroundDrawable(new BorderDrawable(deselectedColor,
                DensityUtils.dpToPx(2)));
        gifsCheckBox.setBackgroundDrawable(new BorderDrawable(deselectedColor,
                DensityUtils.dpToPx(2)));

        // ColorStateList uses the first matching state set, and the empty set matches any state,
        // so it must stay last or the checked colour would never apply.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };

        int[] colors = new int[]{
                selectedColor,
                deselectedColor
        };

        ColorStateList color = new ColorStateList(states, colors);

        androidx.core.view.ViewCompat.setBackgroundTintList(smileysCheckBox, color);
        androidx.core.view.ViewCompat.setBackgroundTintList(gifsCheckBox, color);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.crisp_fragment_media_selection, container,
                false);

        background = rootView.findViewById(R.id.crisp_background_media_selection);
        separator = rootView.findViewById(R.id.crisp_separator_media_selection);
        smileysCheckBox = rootView.findViewById(R.id.crisp_checkbox_smileys);
        gifsCheckBox = rootView.findViewById(R.id.crisp_checkbox_gifs);
        smileysPlaceholder = rootView.findViewById(R.id.crisp_fragment_smileys_placeholder);
        gifsPlaceholder = rootView.findViewById(R.id.crisp_fragment_gifs_placeholder);

        // A null bundle means a first creation; otherwise the children already exist.
        if (savedInstanceState == null) addChildFragments();

        // Must come after the views are bound and before setupListeners, so the setChecked calls
        // inside run without listeners.
        updateTabs();
        applyTheme();
        setupListeners();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is attached only while started; events sent while stopped are not seen by
        // this fragment.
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

        // Any animation change resets the picker to the smileys tab, on the UI thread.
        @Override
        public void onAnimation(AnimationContent animation) {
            // getActivity returns null once the fragment is detached, in which case the event is
            // dropped.
            Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> {
                tab = Tab.SMILEYS;
                updateTabs();
            });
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
            // Runs on the UI thread because applyTheme touches views; skipped when detached.
            Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(this::refreshTheme);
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

        private void refreshTheme() {
            applyTheme();
        }
    };

    /**
     * The two tabs; updateTabs handles exactly these, so a new constant would fall into its
     * default branch and change nothing.
     */
    private enum Tab {SMILEYS, GIFS}
}
