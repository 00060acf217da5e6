package im.crisp.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import im.crisp.client.internal.image.ImageCache;
import im.crisp.client.internal.utils.DensityUtils;

/**
 * Entry point of the library: a host app configures it with its website ID, then starts
 * {@link ChatActivity}.
 */
public final class Crisp {

    private static Context context;
    private static String websiteId;

    private Crisp() {
    }

    /**
     * Configures the library; call it before the chat opens.
     *
     * @param context   Any context of the host app; its application context is kept.
     * @param websiteId ID of the website whose chat opens.
     */
    public static void configure(@NonNull Context context, @NonNull String websiteId) {
        // The application context is kept, so this static field never holds an activity alive.
        Crisp.context = context.getApplicationContext();
        Crisp.websiteId = websiteId;
        // The welcome text is resolved once, here, with the resources of this moment.
        DensityUtils.defaultWelcome = Crisp.context.getString(R.string.crisp_chat_chat_message_text_welcome);
    }

    /**
     * Null until configure() has run.
     */
    public static Context getContext() {
        return context;
    }

    public static String getWebsiteId() {
        return websiteId;
    }

    /**
     * Runs the action on the main thread, after what is already queued there.
     */
    public static void runOnUiThread(@NonNull Runnable action) {
        // Allowed from any thread; the action always runs on the main thread.
        new Handler(Looper.getMainLooper()).post(action);
    }

    /**
     * A session was joined: its website avatar may have changed, so the cached one is dropped.
     */
    public static void notifySessionLoaded() {
        ImageCache.getDefaultInstance().removeWebsiteAvatar();
    }
}
