package im.crisp.client.internal.utils;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.InputStream;

/**
 * A decoded GIF, played frame by frame.
 */
public final class GifImage {

    /**
     * The decoder keeps the current frame index, so each GifImage plays a single GIF.
     */
    private final GifDecoder decoder = new StandardGifDecoder(new FrameBitmapProvider());

    /**
     * Reads the whole GIF from the stream and closes it.
     *
     * @return The decoder status: 0 ok, 1 format error, 2 open error.
     */
    public int read(@Nullable InputStream in, int contentLength) {
        try {
            // A read that succeeds but finds no frames is turned into a format error below.
            int status = decoder.read(in, contentLength);
            // A GIF without frames has nothing to play
            return status == GifDecoder.STATUS_OK && decoder.getFrameCount() == 0 ? GifDecoder.STATUS_FORMAT_ERROR : status;
        } catch (RuntimeException e) {
            // The decoder throws on some truncated headers instead of reporting a format error
            return GifDecoder.STATUS_FORMAT_ERROR;
        }
    }

    public int getWidth() {
        return decoder.getWidth();
    }

    public int getHeight() {
        return decoder.getHeight();
    }

    /**
     * Moves on to the next frame, back to the first after the last.
     */
    public void advance() {
        decoder.advance();
    }

    /**
     * The current frame, or null when the decoder has none.
     */
    @Nullable
    public Bitmap getCurrentFrame() {
        // getNextFrame renders the frame at the current index without moving on; only advance()
        // changes the index.
        return decoder.getNextFrame();
    }

    /**
     * Total duration of one loop, in ms.
     */
    public int getDuration() {
        // This is the sum of the per-frame delays in ms, and it is 0 before a successful read
        // because there are no frames.
        int duration = 0;
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            duration += decoder.getDelay(i);
        }
        return duration;
    }

    public int getFrameCount() {
        return decoder.getFrameCount();
    }

    /**
     * Allocates the decoder's buffers without a pool.
     */
    private static final class FrameBitmapProvider implements GifDecoder.BitmapProvider {

        @NonNull
        @Override
        public Bitmap obtain(int width, int height, @NonNull Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(@NonNull Bitmap bitmap) {
            // Recycling frees the pixel memory at once, and a recycled bitmap can no longer be
            // drawn.
            bitmap.recycle();
        }

        @NonNull
        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(@NonNull byte[] bytes) {
            // Without a pool the array is left to the garbage collector.
        }

        @NonNull
        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(@NonNull int[] array) {
            // Without a pool the array is left to the garbage collector.
        }
    }
}
