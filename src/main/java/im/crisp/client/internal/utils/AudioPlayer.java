package im.crisp.client.internal.utils;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import im.crisp.client.Crisp;

import java.io.IOException;

/**
 * The one audio player of the app: plays one URI at a time and reports to the listener of that
 * URI.
 */
public final class AudioPlayer {

    /**
     * Playback events of the URI a listener asked to play.
     */
    public interface PlaybackListener {
        void onPlaybackEnded();

        /**
         * @param position Playback position in ms.
         */
        void onPositionChanged(long position);

        void onPlayerReady();

        void onPlayerBuffering();

        void onPlayerError();

        void onIsPlayingChanged(boolean isPlaying);
    }

    /**
     * The position is reported every 250 ms while playing, which is four times a second.
     */
    private static final long POSITION_INTERVAL_MS = 250;

    private static AudioPlayer instance;

    private final MediaPlayer player = new MediaPlayer();
    /**
     * The handler uses the main looper, so position updates reach listeners on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable positionUpdate = new Runnable() {
        @Override
        public void run() {
            // The loop stops rescheduling itself once playback is paused, ended, not prepared or
            // without a listener.
            if (listener != null && prepared && player.isPlaying()) {
                listener.onPositionChanged(player.getCurrentPosition());
                handler.postDelayed(this, POSITION_INTERVAL_MS);
            }
        }
    };

    private Uri uri;
    private PlaybackListener listener;
    private boolean prepared;

    private AudioPlayer() {
        player.setOnPreparedListener(mp -> {
            // This is set before start, since start and pausePlayer rely on it.
            prepared = true;
            listener.onPlayerReady();
            start();
        });
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(positionUpdate);
            listener.onPlaybackEnded();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            fail();
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
    }

    @NonNull
    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /**
     * Plays uri: resumes it when it is the one the player holds, else pauses the earlier URI and
     * loads this one.
     */
    public void play(@NonNull Uri uri, @NonNull PlaybackListener listener) {
        if (uri.equals(this.uri)) {
            // A new listener takes over the same URI. The old listener is not told.
            this.listener = listener;
            // While still preparing, the prepared callback starts it.
            if (prepared) {
                start();
            }
            return;
        }

        // The earlier URI is paused. Its listener is told only if it is a different object, since
        // the same listener gets onPlayerBuffering next.
        final PlaybackListener previous = this.listener;
        if (previous != null) {
            pausePlayer();
            if (previous != listener) {
                previous.onIsPlayingChanged(false);
            }
        }

        this.uri = uri;
        this.listener = listener;
        prepared = false;
        // reset puts the player back in the idle state, which setDataSource requires.
        player.reset();
        try {
            player.setDataSource(Crisp.getContext(), uri);
            listener.onPlayerBuffering();
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            // Any failure to set the source drops the URI and reports to the new listener.
            fail();
        }
    }

    /**
     * Pauses uri if it is the one playing.
     */
    public void pause(@NonNull Uri uri) {
        // Nothing is reported for another URI or when the player was not playing.
        if (uri.equals(this.uri) && pausePlayer()) {
            listener.onIsPlayingChanged(false);
        }
    }

    private void start() {
        player.start();
        listener.onIsPlayingChanged(true);
        // The pending update is removed first, so only one position loop runs.
        handler.removeCallbacks(positionUpdate);
        handler.post(positionUpdate);
    }

    /**
     * @return Whether the player was playing.
     */
    private boolean pausePlayer() {
        handler.removeCallbacks(positionUpdate);
        if (prepared && player.isPlaying()) {
            player.pause();
            return true;
        }
        return false;
    }

    /**
     * Drops the current URI, so the next play loads it again, and reports the error.
     */
    private void fail() {
        handler.removeCallbacks(positionUpdate);
        // The listener is kept aside so it can be told after the state is cleared.
        final PlaybackListener failed = listener;
        uri = null;
        listener = null;
        prepared = false;
        player.reset();
        if (failed != null) {
            failed.onPlayerError();
        }
    }
}
