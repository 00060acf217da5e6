/*
 * Shows an audio message as a card with a play toggle, a progress bar and a time label, and drives
 * playback through the shared AudioPlayer. Checking the toggle asks the player to play this
 * holder's URI with the holder as listener, and unchecking pauses it. The player reports back
 * through the listener callbacks, which move the bar and time, disable the toggle while buffering
 * or after an error, and reset the display when playback ends. bind must run before the toggle is
 * used, because it sets the URI and duration that playback and the time display read.
 */
package im.crisp.client.internal.messages;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.internal.content.AudioContent;
import im.crisp.client.internal.utils.AudioPlayer;
import im.crisp.client.internal.utils.DurationFormat;
import im.crisp.client.internal.utils.Theme;

final class AudioMessageHolder
        extends MessageViewHolder
        implements AudioPlayer.PlaybackListener {
    private final CardView card;
    private final LinearProgressIndicator progressBar;
    private final AppCompatCheckBox playButton;
    private final View cursorView;
    private final AppCompatTextView timeText;

    /**
     * Both are set by bind; the duration is in seconds, while updateTime treats player positions
     * as milliseconds.
     */
    private Uri audioUri;
    private int durationSeconds;

    AudioMessageHolder(
            @NonNull final View itemView
    ) {
        super(itemView);

        card = itemView.findViewById(R.id.crisp_message_content);
        progressBar = itemView.findViewById(R.id.crisp_audio_progress);
        playButton = itemView.findViewById(R.id.crisp_audio_control);
        cursorView = itemView.findViewById(R.id.crisp_audio_cursor);
        timeText = itemView.findViewById(R.id.crisp_audio_time);

        // The toggle listener is attached once, here and not in bind, so rebinding never stacks
        // listeners; it reads audioUri at tap time, so it plays whatever was bound last.
        setupListeners();
    }

    private void onPlayToggled(
            CompoundButton buttonView,
            boolean isChecked
    ) {
        final AudioPlayer audioPlayer = AudioPlayer.getInstance();
        // This also runs when a player callback calls setChecked and the checked state actually
        // changes, so those updates reach the player as play or pause calls too.
        if (isChecked)
            audioPlayer.play(audioUri, this);
        else
            audioPlayer.pause(audioUri);
    }

    /**
     * A position of -1 means nothing is playing: the label shows the full duration and the bar is
     * empty. Otherwise the label shows elapsed whole seconds and the bar shows the percent played;
     * for example, 15000 ms of a 60 s clip gives 15 s and 25 percent. A duration of zero or less
     * fills the bar instead of dividing by zero.
     */
    private void updateTime(final long currentPosition) {
        final long time;
        final int progress;
        if (currentPosition != -1) {
            time = currentPosition / 1000;
            if (durationSeconds > 0)
                progress = (int) ((currentPosition * 100) / (durationSeconds * 1000));
            else
                progress = 100;
        } else {
            time = durationSeconds;
            progress = 0;
        }
        timeText.setText(DurationFormat.format(time));
        progressBar.setProgress(progress, true);
    }

    private void setupListeners() {
        playButton.setOnCheckedChangeListener(this::onPlayToggled);
    }

    /**
     * Unchecks the toggle and resets the display to the full duration with an empty bar;
     * onPlayerError reuses this after disabling the toggle.
     */
    @Override
    public void onPlaybackEnded() {
        playButton.setChecked(false);
        updateTime(-1);
    }

    @Override
    public void onPositionChanged(long position) {
        updateTime(position);
    }

    final void bind(@NonNull final AudioContent audio) {
        audioUri = Uri.parse(audio.getUrl().toString());
        durationSeconds = audio.getDuration();

        // Re-enables the toggle in case buffering or an error left it disabled for a previous
        // message, then shows the full duration.
        playButton.setEnabled(true);
        updateTime(-1);
    }

    /**
     * Own messages get a raised card in fixed colors with a secondary-text bar; other messages get
     * a flat card in the theme's regular color with a shade-600 bar.
     */
    @Override
    void setAlignment(final boolean isMine) {
        super.setAlignment(isMine);

        card.setCardElevation(isMine ? 4.0f : 0f);

        final Resources resources = Crisp.getContext().getResources();
        final Theme.ThemeColor themeColor = Theme.ThemeColor.getThemeColor();

        final int backgroundRegular;
        if (isMine)
            backgroundRegular = resources.getColor(R.color.crisp_chat_messages_audio_mine_background);
        else
            backgroundRegular = themeColor.getRegular();

        final int foregroundRes;
        if (isMine)
            foregroundRes = R.color.crisp_chat_messages_audio_mine_foreground;
        else
            foregroundRes = R.color.crisp_chat_messages_audio_theirs_foreground;
        final int foregroundRegular = resources.getColor(foregroundRes);

        // While enabled, the toggle uses the full foreground color; while disabled by buffering or
        // an error, it falls to the empty set and gets that color run through addAlpha with 0.25.
        final int[][] states = {
                new int[]{android.R.attr.state_enabled},
                new int[]{}
        };
        final int[] colors = {
                foregroundRegular,
                Theme.ThemeColor.addAlpha(foregroundRegular, 0.25f),
        };
        final ColorStateList foreground = new ColorStateList(states, colors);

        card.setCardBackgroundColor(backgroundRegular);
        CompoundButtonCompat.setButtonTintList(playButton, foreground);
        cursorView.setBackgroundColor(foregroundRegular);
        timeText.setTextColor(foregroundRegular);

        final int progressBarRegular;
        if (isMine)
            progressBarRegular = resources.getColor(R.color.crisp_secondarytext_regular);
        else
            progressBarRegular = themeColor.getShade600();
        progressBar.setIndicatorColor(progressBarRegular);
    }

    @Override
    public void onPlayerReady() {
        playButton.setEnabled(true);
    }

    @Override
    public void onPlayerBuffering() {
        playButton.setEnabled(false);
    }

    @Override
    public void onPlayerError() {
        playButton.setEnabled(false);
        onPlaybackEnded();
    }

    /**
     * Keeps the toggle matching the player's reported state rather than only the last tap.
     */
    @Override
    public void onIsPlayingChanged(final boolean isPlaying) {
        playButton.setChecked(isPlaying);
    }
}
