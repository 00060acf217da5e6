package im.crisp.client.internal.messages;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.internal.content.AnimationContent;
import im.crisp.client.internal.image.ImageCache;
import im.crisp.client.internal.utils.CroppedBitmapDrawable;
import im.crisp.client.internal.utils.DensityUtils;
import im.crisp.client.internal.utils.GifImage;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays a GIF frame by frame on a Timer thread, center-cropping each frame.
 */
final class AnimationMessageHolder
        extends MessageViewHolder
        implements ImageCache.GifCallback {
    public static final int SPACING = (int) DensityUtils.dpToPx(6);
    /**
     * Top spacing of 8 dp less 1, used only when the previous message is not fused with this one.
     */
    public static final int SPACING_TOP = (int) DensityUtils.dpToPx(8 - 1);

    private final AppCompatImageView imageView;
    private GifImage media;
    private Timer timer;

    AnimationMessageHolder(@NonNull final View itemView) {
        super(itemView);

        imageView = itemView.findViewById(R.id.crisp_image_message);
    }

    /**
     * Stops any running timer first, so a recycled holder never runs two animations at once.
     */
    private void showMedia(@NonNull final GifImage media) {
        clearMedia();

        this.media = media;
        startFrameAnimation();
    }

    private void clearMedia() {
        stopTimer();

        media = null;
    }

    /**
     * The result arrives later through onGifReady or onGifFailed.
     */
    final void bind(@NonNull final AnimationContent animation) {
        ImageCache.getDefaultInstance().loadGif(animation, this);
    }

    @Override
    public void onGifReady(
            @NonNull GifImage media
    ) {
        showMedia(media);
    }

    @Override
    public void onGifFailed() {
        clearMedia();
    }

    @Override
    void setContentTopMargin(final boolean previouslyFused) {
        final LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) content.getLayoutParams();
        layoutParams.setMargins(
                layoutParams.leftMargin,
                previouslyFused ? 0 : SPACING_TOP,
                layoutParams.rightMargin,
                layoutParams.bottomMargin
        );
        content.setLayoutParams(layoutParams);
    }

    /**
     * Stop timer
     */
    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Does nothing until a GIF has loaded.
     */
    public final void startFrameAnimation() {
        if (media == null)
            return;

        final float targetWidth = CroppedBitmapDrawable.TARGET_WIDTH;
        final float targetHeight = CroppedBitmapDrawable.TARGET_HEIGHT;

        final int width = media.getWidth();
        final int height = media.getHeight();

        // The larger ratio makes the image cover the target, then the overflow is cropped. For
        // example, a 200x100 GIF with a 100x100 target gives scale 1, a crop of 100x100 and x =
        // 50.
        final float scale = Math.max(targetWidth / width, targetHeight / height);
        final Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        final int croppedWidth = (int) Math.floor(targetWidth / scale);
        final int croppedHeight = (int) Math.floor(targetHeight / scale);

        final int x = (width - croppedWidth) / 2;
        final int y = (height - croppedHeight) / 2;

        // Runs off the UI thread. Only setFrame touches the view, and it is posted to the UI
        // thread. It plays the GIF it was started with, even once clearMedia drops the field.
        final GifImage playing = media;
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                playing.advance();
                try {
                    final Bitmap image = playing.getCurrentFrame();
                    final Drawable drawableFrame = new CroppedBitmapDrawable(
                            Bitmap.createBitmap(image, x, y, croppedWidth, croppedHeight, matrix, false),
                            CroppedBitmapDrawable.SCALE_CENTER_CROP
                    );
                    Crisp.runOnUiThread(() -> setFrame(drawableFrame));
                } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException ignored) {
                    // Skip frames that cannot be read
                }
            }

            private void setFrame(
                    @NonNull Drawable frame
            ) {
                imageView.setImageDrawable(frame);
            }
        };
        // Cancels any earlier timer before starting a new one.
        stopTimer();
        timer = new Timer();
        // The period is the average frame time, e.g. 1000 ms over 10 frames gives 100 ms; frames
        // without a delay (a still GIF has none) play at 100 ms, as the decoder plays too short
        // delays. GifImage refuses a GIF without frames.
        final int period = media.getDuration() / media.getFrameCount();
        timer.schedule(task, 0, period > 0 ? period : 100);
    }
}
