/*
 * Keeps avatars, link previews and GIFs in a size-bounded disk LRU cache under the app cache
 * directory, and downloads whatever is missing. Entries are keyed by a prefix plus an operator
 * user id or a URL hash, and each entry holds a single stream. Avatars are read from the cache or
 * fetched through AvatarLoader and then saved. Previews and GIFs are streamed by AsyncTasks into a
 * cache editor, committed, then read back on completion, size-checked, and either drawn, handed to
 * a GifCallback or removed. One shared instance owns the cache and the list of running GIF tasks
 * that cancelTasks can stop.
 */
package im.crisp.client.internal.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView.ScaleType;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.jakewharton.disklrucache.DiskLruCache;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.internal.avatar.AvatarLoader;
import im.crisp.client.internal.model.MessageAction;
import im.crisp.client.internal.content.AnimationContent;
import im.crisp.client.internal.viewer.BitmapImageView;
import im.crisp.client.internal.utils.BorderDrawable;
import im.crisp.client.internal.utils.CroppedBitmapDrawable;
import im.crisp.client.internal.utils.DrawableImageView;
import im.crisp.client.internal.utils.GifImage;
import im.crisp.client.internal.utils.Theme.ThemeColor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.ssl.HttpsURLConnection;

public final class ImageCache {

	/**
	 * Receives the outcome of loadGif: exactly one of the two methods is called per loadGif call,
	 * on the UI thread when a download was needed.
	 */
	public interface GifCallback {
		void onGifReady(@NonNull GifImage image);
		void onGifFailed();
	}

	private static final String logTag = "CrispImageCache";

	private static final String cacheDir = "/im.crisp.client/cache/img";
	private static final String websiteAvatarKey = "avatar_website";
	private static final String operatorAvatarPrefix = "avatar_operator_";
	private static final String gifPrefix = "gif_";
	private static final String previewPrefix = "preview_";
	/**
	 * 10 * 1024 * 1024 * 2 = 20,971,520 bytes (20 MiB); once entries exceed this total,
	 * DiskLruCache evicts the least recently used ones.
	 */
	private static final int maxCacheBytes = 10 * 1024 * 1024 * 2;
	/**
	 * One value per entry, so every read and write in this class uses stream index 0.
	 */
	private static final int valueCount = 1;

	private DiskLruCache diskCache;
	/**
	 * GIF tasks are added by loadGif and leave the queue through removeTask when they finish, or
	 * through cancelTasks when cancel succeeds.
	 */
	private ConcurrentLinkedQueue<GifDownloadTask> runningTasks = new ConcurrentLinkedQueue<>();

	/**
	 * Shared by both factory methods: whichever runs first creates it, and the Context given to
	 * any later call is ignored.
	 */
	private static ImageCache instance;

	/**
	 * Opens the cache with app version 1; if opening throws, diskCache stays null.
	 */
	private ImageCache(@NonNull final Context context) {
		final File sdCacheDir = context.getCacheDir();
		try {
			final String cacheFileManagerDir = sdCacheDir.getCanonicalPath() + cacheDir;
			diskCache = DiskLruCache.open(new File(cacheFileManagerDir), 1, valueCount, maxCacheBytes);
		} catch (final IOException exception) {
			exception.printStackTrace();
		}
	}

	private boolean saveWebsiteAvatar(@NonNull final Bitmap bitmap) {
		return writeBitmap(bitmap, websiteAvatarKey);
	}

	/**
	 * Keyed by user id, so each operator has one avatar entry and a new save replaces the old one.
	 */
	private boolean saveOperatorAvatar(@NonNull final Bitmap bitmap, @NonNull final MessageAction action) {
		return writeBitmap(bitmap, operatorAvatarPrefix + action.userId);
	}

	/**
	 * Encodes the bitmap as PNG at quality 100 into the entry for key. Returns false when edit yields
	 * no editor or an IOException occurs, and true otherwise.
	 */
	private boolean writeBitmap(@NonNull final Bitmap bitmap, @NonNull final String key) {
		try {
			// DiskLruCache returns a null editor while another edit of the same key is still open.
			final DiskLruCache.Editor editor = diskCache.edit(key);
			if (editor == null) return false;

			final OutputStream output = editor.newOutputStream(0);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
			output.close();
			// Readers keep seeing the previous value for the key until commit publishes the new
			// one.
			editor.commit();
			return true;
		} catch (final IOException exception) {
			exception.printStackTrace();
		}
		return false;
	}

	private Bitmap readOperatorAvatar(@NonNull final MessageAction action) {
		return readBitmap(operatorAvatarPrefix + action.userId);
	}

	private Bitmap readWebsiteAvatar() {
		return readBitmap(websiteAvatarKey);
	}

	/**
	 * Uses the same previewPrefix plus URL.hashCode key that PreviewDownloadTask writes under, so
	 * the two must stay in step.
	 */
	private Bitmap readPreview(@NonNull final URL src) {
		return readBitmap(previewPrefix + src.hashCode());
	}

	/**
	 * Yields null when the key is absent, on IOException, or when BitmapFactory cannot decode the
	 * bytes; the snapshot is closed only after decoding.
	 */
	private Bitmap readBitmap(@NonNull final String key) {
		try {
			final DiskLruCache.Snapshot snapshot = diskCache.get(key);
			if (snapshot == null) {
				return null;
			}

			final Bitmap bitmap = BitmapFactory.decodeStream(snapshot.getInputStream(0));
			snapshot.close();
			return bitmap;
		} catch (final IOException exception) {
			exception.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes the whole cached entry into a GifImage and returns it only on STATUS_OK. A failed
	 * decode yields null but leaves the entry on disk.
	 */
	private GifImage readGif(@NonNull final URL src) {
		try {
			final DiskLruCache.Snapshot snapshot = diskCache.get(gifPrefix + src.hashCode());
			if (snapshot == null) {
				return null;
			}

			final GifImage gif = new GifImage();
			final InputStream input = snapshot.getInputStream(0);
			// available() on the snapshot stream serves as the size hint for the decoder.
			final int status = gif.read(input, input.available());
			snapshot.close();
			switch (status) {
				case GifDecoder.STATUS_OK:
					return gif;
				case GifDecoder.STATUS_FORMAT_ERROR:
					Log.e(logTag, "GIF: Error decoding " + src.toString());
					return null;
				case GifDecoder.STATUS_OPEN_ERROR:
					Log.e(logTag, "GIF: Unable to open " + src.toString());
					return null;
				default:
					return null;
			}

		} catch (final IOException exception) {
			exception.printStackTrace();
		}
		return null;
	}

	/**
	 * Any side of 1 pixel or less is rejected: a 1x1 image fails, 2x2 passes.
	 */
	private boolean isValidBitmap(@NonNull final Bitmap bitmap) {
		return bitmap.getHeight() > 1 && bitmap.getWidth() > 1;
	}

	private boolean isValidGif(@NonNull final GifImage gif) {
		return gif.getWidth() > 1 && gif.getHeight() > 1;
	}

	private boolean removeGif(@NonNull final URL src) {
		final String key = gifPrefix + src.hashCode();

		try {
			return diskCache.remove(key);
		} catch (final IOException e) {
			e.printStackTrace();
			return false;
		}
	}


	private void removePreview(@NonNull final URL src) {
		final String key = previewPrefix + src.hashCode();

		removeEntry(key);
	}

	private boolean removeEntry(@NonNull final String key) {
		try {
			return diskCache.remove(key);
		} catch (final IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Holds the view weakly, so a pending download does not keep a discarded view alive; on
	 * success the preview is read back from disk and drawn.
	 */
	private static final class PreviewDownloadTask extends AsyncTask<URL, Integer, URL> {

		private final WeakReference<DrawableImageView> viewRef;

		private PreviewDownloadTask(@NonNull DrawableImageView imageView) {
			super();

			viewRef = new WeakReference<>(imageView);
		}

		@Override
		protected URL doInBackground(final URL... urls) {
			final DiskLruCache.Editor editor;
			final URL url;
			final OutputStream output;
			try {
				url = urls[0];
				// The editor is opened before the request is sent. Any non-200 response or
				// IOException returns null before commit() is reached.
				editor = ImageCache.getDefaultInstance().diskCache.edit(previewPrefix + url.hashCode());
				if (editor == null) return null;
				output = editor.newOutputStream(0);
			} catch (final IOException e) {
				e.printStackTrace();
				return null;
			}

			InputStream input = null;
			HttpsURLConnection urlConnection = null;

			try {
				// Send GET request
				urlConnection = (HttpsURLConnection) url.openConnection();
				urlConnection.connect();

				// Save file if the request succeed
				final int responseCode = urlConnection.getResponseCode();
				// Any non-200 status returns before commit, and the finally block then aborts the
				// edit.
				if (responseCode != HttpsURLConnection.HTTP_OK) {
					return null;
				}

				input = urlConnection.getInputStream();

				// Copies the body in 4 KB chunks straight into the cache entry, never holding the
				// whole image in memory.
				final byte[] buffer = new byte[4096];
				int bytesRead;
				while ((bytesRead = input.read(buffer)) != -1) {
					output.write(buffer, 0, bytesRead);
				}

				editor.commit();

				return url;

			} catch (final IOException exception) {
				exception.printStackTrace();
			} finally {
				try {
					if (output != null) {
						output.close();
					}

					if (input != null) {
						input.close();
					}
				} catch (final IOException ignored) {
					// Do nothing
				}

				if (urlConnection != null) {
					urlConnection.disconnect();
				}
				// An uncommitted download frees its entry, so a later showing can download again
				editor.abortUnlessCommitted();
			}
			// Reached only after an IOException during the request or the copy.
			return null;
		}

		@Override
		protected void onPostExecute(URL src) {
			// src is non-null only when the whole body was copied and commit() was called.
			if (src != null) {
				final ImageCache imageCache = ImageCache.getDefaultInstance();
				final Bitmap bitmap = imageCache.readPreview(src);
				if (bitmap != null) {

					// A preview too small to show is deleted, so the next showPreview does not
					// serve it from cache.
					if (!imageCache.isValidBitmap(bitmap)) {
						imageCache.removePreview(src);
						return;
					}

					final DrawableImageView imageView = viewRef.get();
					if (imageView == null) return;

					// Size choice matches showPreview: a BitmapImageView uses its measured size
					// with matrix scaling, while other views use a fixed default height, a corner
					// radius and center crop, and are skipped until laid out.
					int width = imageView.getMeasuredWidth();
					int height;
					float radius;
					ScaleType scaleType;
					if (imageView instanceof BitmapImageView) {
						height = imageView.getMeasuredHeight();
						radius = 0;
						scaleType = ScaleType.MATRIX;

					} else {
						// Check if the layout is rendered
						if (width <= 0) return;

						height = CroppedBitmapDrawable.DEFAULT_HEIGHT;
						radius = CroppedBitmapDrawable.DEFAULT_RADIUS;
						scaleType = ScaleType.CENTER_CROP;
					}
					imageCache.showScaledBitmap(imageView, width, height, radius, scaleType, bitmap);
				}
			}
		}
	}

	/**
	 * Keeps a strong reference to the callback, since every finished or cancelled task must report
	 * back through it.
	 */
	private static final class GifDownloadTask extends AsyncTask<URL, Integer, URL> {

		private final GifCallback callback;

		private GifDownloadTask(@NonNull final GifCallback callback) {
			super();

			this.callback = callback;
		}

		@Override
		protected URL doInBackground(final URL... urls) {
			final DiskLruCache.Editor editor;
			final URL url;
			final OutputStream output;
			try {
				url = urls[0];
				editor = ImageCache.getDefaultInstance().diskCache.edit(gifPrefix + url.hashCode());
				if (editor == null) return null;
				output = editor.newOutputStream(0);
			} catch (final IOException e) {
				e.printStackTrace();
				return null;
			}

			InputStream input = null;
			HttpsURLConnection urlConnection = null;

			try {
				// Send GET request
				urlConnection = (HttpsURLConnection) url.openConnection();
				urlConnection.connect();

				// Save file if the request succeed
				final int responseCode = urlConnection.getResponseCode();
				if (responseCode != HttpsURLConnection.HTTP_OK) {
					return null;
				}

				input = urlConnection.getInputStream();

				final byte[] buffer = new byte[4096];
				int bytesRead;
				while ((bytesRead = input.read(buffer)) != -1) {
					// On cancellation the URL is returned without calling commit(). AsyncTask then
					// passes it to onCancelled, which removes the GIF entry.
					if (isCancelled()) {
						return url;
					}
					output.write(buffer, 0, bytesRead);
				}

				editor.commit();

				return url;

			} catch (final IOException exception) {
				exception.printStackTrace();
			} finally {
				try {
					if (output != null) {
						output.close();
					}

					if (input != null) {
						input.close();
					}
				} catch (final IOException ignored) {
					// Do nothing
				}

				if (urlConnection != null) {
					urlConnection.disconnect();
				}
				// An uncommitted download frees its entry, so a later showing can download again
				editor.abortUnlessCommitted();
			}
			return null;
		}

		@Override
		protected void onCancelled(final URL url) {
			final ImageCache imageCache = ImageCache.getDefaultInstance();
			imageCache.removeTask(this);

			callback.onGifFailed();

			if (url != null) {
				imageCache.removeGif(url);
			}
		}

		@Override
		protected void onPostExecute(URL src) {
			final ImageCache imageCache = ImageCache.getDefaultInstance();
			imageCache.removeTask(this);
			if (src == null) {
				callback.onGifFailed();
				return;
			}

			final GifImage gif = imageCache.readGif(src);
			if (gif == null) {
				callback.onGifFailed();
				return;
			}

			// An undersized GIF is reported as failed and evicted, so it is not read back again.
			if (!imageCache.isValidGif(gif)) {
				callback.onGifFailed();
				imageCache.removeGif(src);
			} else {
				callback.onGifReady(gif);
			}
		}
	}

	/**
	 * Does nothing when Crisp has no context. Otherwise it posts to the UI thread a border in
	 * theme shade 600 and the placeholder image scaled to a size by size square.
	 */
	private void showPlaceholder(@NonNull final AppCompatImageView view, final int size) {
		final Context context = Crisp.getContext();
		if (context != null) {
			Crisp.runOnUiThread(() -> {
				// Apply placeholder
				view.setBackground(new BorderDrawable(
						ThemeColor.getThemeColor().getShade600(),
						size
				));
				final Bitmap placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.crisp_avatar_placeholder);
				final Bitmap bitmap = Bitmap.createScaledBitmap(placeholderBitmap, size, size, false);
				view.setImageDrawable(new CroppedBitmapDrawable(bitmap, -1f));
			});
		}
	}

	/**
	 * cancel(true) may interrupt the download thread. Only tasks that accept cancellation leave
	 * the queue here; tasks that already finished return false and are removed by their own
	 * removeTask.
	 */
	public final synchronized void cancelTasks() {
		for (final Iterator<GifDownloadTask> i = runningTasks.iterator(); i.hasNext();) {
			if (i.next().cancel(true)) {
				i.remove();
			}
		}
	}

	private synchronized void removeTask(@NonNull final GifDownloadTask task) {
		runningTasks.remove(task);
	}

	/**
	 * Square case of showScaledBitmap, with width and height both equal to size.
	 */
	private boolean showBitmap(
			@NonNull AppCompatImageView view, int size,
			float cornerSize,
			ScaleType scaleType, @NonNull Bitmap bitmap
	) {
		return showScaledBitmap(view, size, size, cornerSize, scaleType, bitmap);
	}


	/**
	 * Validates on the calling thread and draws on the UI thread. Returns false without drawing
	 * when the bitmap is too small, which lets callers fall back to a placeholder.
	 */
	private boolean showScaledBitmap(
			@NonNull AppCompatImageView view,
			int width, int height,
			float cornerSize,
			ScaleType scaleType, @NonNull Bitmap bitmap
	) {
		if (!isValidBitmap(bitmap)) {
			return false;
		}

		Crisp.runOnUiThread(() -> drawBitmap(view, scaleType, bitmap, width, height, cornerSize));

		return true;
	}

	/**
	 * Chooses one of three drawing paths by scaleType; MATRIX requires a BitmapImageView and
	 * CENTER_CROP a DrawableImageView, because the view is cast to those types.
	 */
	private static void drawBitmap(AppCompatImageView view, ScaleType scaleType, Bitmap bitmap, int width, int height, float cornerSize) {
		view.setBackgroundResource(android.R.color.transparent);

		switch (scaleType) {
			case MATRIX:
				((BitmapImageView) view).setBitmap(bitmap);
				break;

			case CENTER_CROP:
				final int bitmapWidth = bitmap.getWidth();
				final int bitmapHeight = bitmap.getHeight();

				// Example: a 300x200 target and a 600x800 bitmap give sw 0.5 and sh 0.25, so scale
				// is 0.5, the larger value, which makes the bitmap cover the target in both
				// directions.
				final float sw = (float) width / bitmapWidth;
				final float sh = (float) height / bitmapHeight;
				final float scale = Math.max(sw, sh);

				final Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);

				// Converts the target back to source pixels: 300/0.5 = 600 and 200/0.5 = 400. The
				// floor of 1 keeps the crop non-empty.
				width = Math.max(1, (int) Math.floor(width / scale));
				height = Math.max(1, (int) Math.floor(height / scale));

				// Centers the crop: x = (600 - 600) / 2 = 0 and y = (800 - 400) / 2 = 200, so the
				// middle 600x400 region is scaled by 0.5 to 300x200.
				final int x = (bitmapWidth - width) / 2;
				final int y = (bitmapHeight - height) / 2;

				final Bitmap scaledBitmap = Bitmap.createBitmap(
						bitmap,
						x,
						y,
						width,
						height,
						matrix,
						false
				);
				CroppedBitmapDrawable drawable = new CroppedBitmapDrawable(scaledBitmap, cornerSize);
				((DrawableImageView) view).setDrawable(drawable);
				break;

			default:
				// Used for FIT_XY avatars: stretches to exactly width x height without keeping the
				// aspect ratio.
				final Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
				view.setImageDrawable(new CroppedBitmapDrawable(resizedBitmap, cornerSize));
		}
	}

	/**
	 * Creates the shared instance from Crisp's context on first use.
	 */
	public static ImageCache getDefaultInstance() {
		if (instance == null) {
			instance = new ImageCache(Crisp.getContext());
		}

		return instance;
	}

	public static ImageCache getInstance(@NonNull final Context context) {
		if (instance == null) {
			instance = new ImageCache(context);
		}

		return instance;
	}

	// Evicts the cached website avatar; returns whether an entry was removed
	public boolean removeWebsiteAvatar() {
		return removeEntry(websiteAvatarKey);
	}

	/**
	 * Shows the cached avatar if there is one. Otherwise it shows the placeholder and fetches the
	 * operator or website avatar, saving and drawing the result.
	 */
	public void showOperatorAvatar(
			@NonNull AppCompatImageView view,
			int size,
			@NonNull MessageAction action
	) {
		final boolean isWebsiteAvatar = action.usesWebsiteAvatar();
		// A recycled view shows what it was asked for last: a download for an earlier ask is dropped
		view.setTag(action);

		// Operators using the website avatar share its single cache entry instead of a per-user
		// one.
		Bitmap bitmap = isWebsiteAvatar ? readWebsiteAvatar() : readOperatorAvatar(action);
		if (bitmap != null) {
			// A cached bitmap that fails validation leads to the placeholder only, with no new
			// download.
			final boolean valid = showBitmap(view, size, -1f, ScaleType.FIT_XY, bitmap);
			if (!valid) {
				// Invalid bitmap
				showPlaceholder(view, size);
			}
		} else {
			// Show placeholder
			showPlaceholder(view, size);

			if (isWebsiteAvatar) {
				loadWebsiteAvatar(view, size);
			} else {
				AvatarLoader.loadOperatorAvatar(new AvatarLoader.AvatarCallback() {
					@Override
					public void onSuccess(@NonNull final Bitmap newBitmap) {
						// The tag is compared by identity, so a view rebound to another action is
						// not redrawn; the avatar is still saved so later showings hit the cache.
						if (isValidBitmap(newBitmap)) {
							if (view.getTag() == action) showBitmap(view, size, -1f, ScaleType.FIT_XY, newBitmap);
							saveOperatorAvatar(newBitmap, action);
						}
					}

					@Override
					public void onError(@NonNull final Throwable throwable) {
						Log.e(logTag, throwable.getLocalizedMessage());

						// When the operator avatar cannot be fetched, the website avatar is tried,
						// but only if the view still asks for this action.
						if (view.getTag() == action) loadWebsiteAvatar(view, size);
					}
				}, action.userId);
			}
		}
	}

	/**
	 * Captures the view's tag before any download, so the result is drawn only if the view was not
	 * rebound in the meantime.
	 */
	private void loadWebsiteAvatar(
			@NonNull AppCompatImageView view, int size
	) {
		final Bitmap bitmap = readWebsiteAvatar();
		final Object asked = view.getTag();
		if (bitmap != null) {
			showBitmap(view, size, -1f, ScaleType.FIT_XY, bitmap);
		} else {
			AvatarLoader.loadWebsiteAvatar(new AvatarLoader.AvatarCallback() {
				@Override
				public void onSuccess(@NonNull final Bitmap newBitmap) {
					if (isValidBitmap(newBitmap)) {
						if (view.getTag() == asked) showBitmap(view, size, -1f, ScaleType.FIT_XY, newBitmap);
						saveWebsiteAvatar(newBitmap);
					}
				}

				@Override
				public void onError(@NonNull final Throwable throwable) {
					// Errors are only logged, and whatever the view already shows stays in place.
					Log.e(logTag, throwable.getLocalizedMessage());
				}
			});
		}
	}

	/**
	 * A cache hit calls the callback right away on the calling thread. A miss starts a tracked
	 * GifDownloadTask whose result arrives later.
	 */
	public final synchronized void loadGif(@NonNull final AnimationContent animation, @NonNull final GifCallback callback) {
		final URL src = animation.getUrl();

		if (src == null) {
			callback.onGifFailed();
			return;
		}

		final GifImage gif = readGif(src);
		if (gif != null) {
			callback.onGifReady(gif);
		} else {
			final GifDownloadTask task = new GifDownloadTask(callback);
			runningTasks.add(task);
			task.execute(src);
		}
	}

	/**
	 * A cached preview is drawn with the same size rules as PreviewDownloadTask. On a miss, a
	 * download starts and draws the preview when it finishes.
	 */
	public void showPreview(
			@NonNull DrawableImageView view,
			@NonNull URL src
	) {
		final Bitmap bitmap = readPreview(src);
		if (bitmap != null) {
			int width = view.getMeasuredWidth();
			int height;
			float radius;
			ScaleType scaleType;
			if (view instanceof BitmapImageView) {
				height = view.getMeasuredHeight();
				radius = 0;
				scaleType = ScaleType.MATRIX;

			} else {
				// Check if the layout is rendered
				if (width <= 0) return;

				height = CroppedBitmapDrawable.DEFAULT_HEIGHT;
				radius = CroppedBitmapDrawable.DEFAULT_RADIUS;
				scaleType = ScaleType.CENTER_CROP;
			}

			// The result is ignored, so a cached preview too small to show is simply not drawn.
			showScaledBitmap(view, width, height, radius, scaleType, bitmap);

		} else {
			new PreviewDownloadTask(view).execute(src);
		}
	}
}
