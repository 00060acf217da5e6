package im.crisp.client.internal.avatar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import im.crisp.client.internal.image.ChatSession;
import im.crisp.client.internal.error.ConfigException;
import im.crisp.client.internal.error.SettingsError;
import im.crisp.client.internal.error.WrappedError;
import im.crisp.client.internal.event.LoadEvent;
import im.crisp.client.internal.network.NetworkUtils;
import im.crisp.client.internal.utils.DensityUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

/**
 * A utility class for loading avatars for both website and operators.
 */
public final class AvatarLoader {

    private static final String TAG = "CrispImageREST";
    private static final String BASE_URL = System.getProperty("crisp.image.url", "https://image.crisp.chat/");
    /**
     * Size in pixels for 42dp, fixed when the class first loads; it is used as a path segment in
     * both avatar URLs.
     */
    private static final int AVATAR_SIZE = (int) DensityUtils.dpToPx(42);
    /**
     * Lazily built without synchronization, so two threads calling at the same time could each
     * build a client; it is rebuilt only while api is still null.
     */
    private static AvatarApi api;

    /**
     * Receives the result of an avatar load.
     */
    public interface AvatarCallback {
        /**
         * Called when the avatar is successfully loaded.
         *
         * @param bitmap The loaded avatar image.
         */
        void onSuccess(@NonNull Bitmap bitmap);

        /**
         * Called when there is an error loading the avatar.
         *
         * @param error The error encountered during avatar loading.
         */
        void onError(@NonNull Throwable error);
    }

    /**
     * Returns the RESTful API client for managing avatars.
     *
     * @return The {@link AvatarApi} client.
     */
    private static AvatarApi getApi() {
        if (api == null) {
            api = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(NetworkUtils.createHttpClient())
                    .build()
                    .create(AvatarApi.class);
        }
        return api;
    }

    /**
     * Gets the URL for a website avatar image based on the current chat session.
     *
     * @return The URL for the website avatar image, or {@code null} if there's no active session.
     */
    public static URL getWebsiteAvatarUrl() {
        LoadEvent data = ChatSession.getInstance().getSessionEvent();

        // Without a load event, there is no timestamp to build the cache-busting query, so no URL
        // is produced.
        if (data == null) return null;

        try {
            // The website avatar query uses the session timestamp, so the URL stays the same for a
            // session and changes when the session data changes.
            return new URL(BASE_URL + "avatar/website/" + NetworkUtils.getWebsiteId() + "/" + AVATAR_SIZE + "/?" + data.getTimestamp());
        } catch (MalformedURLException | ConfigException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gets the URL for an operator avatar image based on the provided user ID.
     *
     * @param userId The user ID of the operator.
     * @return The URL for the operator's avatar image, or {@code null} if the URL is malformed.
     */
    public static URL getOperatorAvatarUrl(String userId) {
        try {
            // The operator query uses the current time, so each call gives a new URL and skips any
            // cached image.
            return new URL(BASE_URL + "avatar/operator/" + userId + "/" + AVATAR_SIZE + "/?" + new Date().getTime());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads the website avatar using the current chat session data.
     *
     * @param callback The callback to handle the success or error of avatar loading.
     */
    public static void loadWebsiteAvatar(@NonNull final AvatarCallback callback) {
        LoadEvent data = ChatSession.getInstance().getSessionEvent();
        if (data == null) {
            // Reported through the callback rather than thrown, so callers handle every failure in
            // one place.
            callback.onError(new SettingsError("no_session"));
            return;
        }

        try {
            getApi().getWebsiteAvatar(NetworkUtils.getWebsiteId(), AVATAR_SIZE, data.getTimestamp())
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Any non-successful HTTP status goes to onError before the body is
                            // read.
                            if (!response.isSuccessful()) {
                                callback.onError(new WrappedError(response.code()));
                                return;
                            }
                            // Handle a successful response
                            ResponseBody body = response.body();
                            // A successful response with a null body calls neither onSuccess nor
                            // onError, so the caller may never get a result.
                            if (body != null) {
                                Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());

                                if (bitmap != null) {
                                    callback.onSuccess(bitmap);
                                } else {
                                    callback.onError(new WrappedError("decoding_image"));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Handle a failed response
                            callback.onError(new WrappedError(t));
                        }
                    });
        } catch (ConfigException e) {
            // The website ID could not be resolved
            callback.onError(e);
        }
    }

    /**
     * Asynchronously loads the avatar of an operator.
     *
     * @param callback The callback to be invoked when the avatar loading is complete.
     * @param userId   The user id of the operator whose avatar needs to be fetched.
     */
    public static void loadOperatorAvatar(@NonNull final AvatarCallback callback, String userId) {

        // Unlike the website avatar, this needs no session or website ID, and userId goes into the
        // path as given.
        getApi().getOperatorAvatar(userId, AVATAR_SIZE, new Date().getTime()).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    callback.onError(new WrappedError(response.code()));
                    return;
                }
                ResponseBody body = response.body();
                // As with the website avatar, a null body produces no callback at all.
                if (body != null) {
                    Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());

                    if (bitmap != null) {
                        callback.onSuccess(bitmap);
                    } else {
                        callback.onError(new WrappedError("decoding_image"));
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Handle a failed response
                callback.onError(new WrappedError(t));
            }
        });
    }
}
