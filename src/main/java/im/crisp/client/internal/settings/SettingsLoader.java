/*
 * Loads website settings with two chained asynchronous requests and reports the outcome to a
 * Callback. load resolves the website id, then fetches the prelude. The settings request runs only
 * when the prelude reports the socket as enabled and gives a socket URL, and it receives the
 * prelude timestamp. The resulting ReadyEvent gets the website id and socket URL set on it before
 * onSuccess. Configuration, HTTP, empty-body and transport failures all go to onError, and every
 * path shown ends in one callback call.
 */
package im.crisp.client.internal.settings;

import android.util.Log;

import androidx.annotation.NonNull;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import im.crisp.client.internal.data.Prelude;
import im.crisp.client.internal.error.ConfigException;
import im.crisp.client.internal.error.EmptyResponseError;
import im.crisp.client.internal.error.SettingsError;
import im.crisp.client.internal.error.WrappedError;
import im.crisp.client.internal.event.ReadyEvent;
import im.crisp.client.internal.json.GsonProvider;
import im.crisp.client.internal.network.NetworkUtils;
import im.crisp.client.internal.utils.DensityUtils;

import java.net.URL;

/**
 * This class is in charge of loading website settings from the Crisp settings REST API.
 */
public final class SettingsLoader {

    //region Constants

    private static final String TAG = "CrispSettingsREST";
    /**
     * Read once when the class loads; a system property with this key replaces the default base
     * URL.
     */
    private static final String BASE_URL = System.getProperty("crisp.settings.url", "https://settings.crisp.chat/client/website/");

    /**
     * Created on first use by getApi() and reused for every later request.
     */
    private static SettingsApi api;

    //endregion

    //region Helpers

    private static SettingsApi getApi() {
        if (SettingsLoader.api == null) {
            // Uses the GsonProvider instance that omits nulls, so responses are parsed with the
            // adapters registered there.
            Retrofit restAdapter = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(NetworkUtils.createHttpClient())
                    .addConverterFactory(GsonConverterFactory.create(GsonProvider.getGson()))
                    .build();
            SettingsLoader.api = restAdapter.create(SettingsApi.class);
        }
        return SettingsLoader.api;
    }

    public static void load(@NonNull final Callback callback) {
        try {
            // A ConfigException here means no request is sent; the error goes straight to the
            // callback.
            final String websiteId = NetworkUtils.getWebsiteId();
            SettingsLoader.loadPrelude(websiteId, callback);
        } catch (ConfigException err) {
            callback.onError(err);
        }
    }

    private static void loadPrelude(final String websiteId, final Callback callback) {
        Log.d(TAG, "Loading prelude.");
        getApi()
                .getPrelude(websiteId, DensityUtils.getDensity())
                .enqueue(new retrofit2.Callback<Prelude>() {
                    @Override
                    public void onResponse(Call<Prelude> call, Response<Prelude> response) {
                        // A non-2xx status, a missing body, a disabled socket and a missing socket
                        // URL are all reported with the same SettingsError message.
                        if (!response.isSuccessful()) {
                            callback.onError(new SettingsError("Socket disabled"));
                            return;
                        }

                        final Prelude prelude = response.body();
                        if (prelude == null || !prelude.isSocketEnabled()) {
                            callback.onError(new SettingsError("Socket disabled"));
                            return;
                        }

                        final URL socketURL = prelude.getSocketUrl();
                        if (socketURL == null) {
                            callback.onError(new SettingsError("Socket disabled"));
                            return;
                        }

                        // The settings request starts only from here, so it runs after a usable
                        // prelude and receives that prelude's timestamp and socket URL.
                        SettingsLoader.loadSettings(websiteId, prelude.getTimestamp(), socketURL, callback);
                    }

                    @Override
                    public void onFailure(Call<Prelude> call, Throwable t) {
                        // Network or conversion failures are passed on wrapped in a WrappedError.
                        callback.onError(new WrappedError(t));
                    }
                });
    }

    private static void loadSettings(
            final String websiteId,
            final long timestamp,
            @NonNull final URL socketURL,
            final Callback callback
    ) {
        Log.d(TAG, "Loading settings.");
        getApi()
                .getSettings(websiteId, timestamp)
                .enqueue(new retrofit2.Callback<ReadyEvent>() {
                    @Override
                    public void onResponse(Call<ReadyEvent> call, Response<ReadyEvent> response) {
                        // A non-2xx status and a null body are both reported as
                        // EmptyResponseError.
                        if (!response.isSuccessful()) {
                            callback.onError(new EmptyResponseError("Empty response"));
                            return;
                        }

                        final ReadyEvent settings = response.body();
                        if (settings == null) {
                            callback.onError(new EmptyResponseError("Empty response"));
                            return;
                        }
                        // The website id and socket URL come from the earlier steps, not from this
                        // response, so they are set before the event reaches onSuccess.
                        settings.setWebsiteId(websiteId);
                        settings.setSocketUrl(socketURL);
                        callback.onSuccess(settings);
                    }

                    @Override
                    public void onFailure(Call<ReadyEvent> call, Throwable t) {
                        callback.onError(new WrappedError(t));
                    }
                });
    }

    //endregion

    //region Interfaces

    public interface Callback {

        /**
         * Receives the settings with the website id and socket URL already set.
         */
        void onSuccess(final ReadyEvent settings);

        /**
         * Receives a ConfigException, SettingsError, EmptyResponseError or WrappedError from the
         * steps above.
         */
        void onError(final Throwable err);
    }

    //endregion
}
