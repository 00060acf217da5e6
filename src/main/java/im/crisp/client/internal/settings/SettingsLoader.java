package im.crisp.client.internal.settings;

import android.util.Log;

import androidx.annotation.NonNull;

import em.b_2;
import em.d_2;
import em.t_2;
import em.u_2;

import im.crisp.client.internal.data.Prelude;
import im.crisp.client.internal.error.ConfigException;
import im.crisp.client.internal.error.EmptyResponseError;
import im.crisp.client.internal.error.SettingsError;
import im.crisp.client.internal.error.WrappedError;
import im.crisp.client.internal.event.ReadyEvent;
import im.crisp.client.internal.json.GsonProvider;
import im.crisp.client.internal.network.NetworkUtils;
import im.crisp.client.internal.util.DensityUtils;

import java.net.URL;

/**
 * This class is in charge of loading website settings from the Crisp settings REST API.
 */
public final class SettingsLoader {

    //region Constants

    private static final String TAG = "CrispSettingsREST";
    /**
     * Both endpoints resolve their relative paths against this base, so it must keep its trailing
     * slash.
     */
    private static final String BASE_URL = "https://settings.crisp.chat/client/website/";

    /**
     * Built lazily on the first request and then reused; the null check is not synchronized, so
     * concurrent first calls may each build an instance.
     */
    private static SettingsApi api;

    //endregion

    //region Helpers

    private static SettingsApi getApi() {
        if (SettingsLoader.api == null) {
            u_2 restAdapter = new u_2.b_2()
                    .c(BASE_URL)
                    .f(NetworkUtils.createHttpClient())
                    .a(fm.a_2.f(GsonProvider.getGson()))
                    .d();
            SettingsLoader.api = restAdapter.b(SettingsApi.class);
        }
        return SettingsLoader.api;
    }

    public static void load(@NonNull final Callback callback) {
        try {
            final String websiteId = NetworkUtils.getWebsiteId();
            SettingsLoader.loadPrelude(websiteId, callback);
        } catch (ConfigException err) {
            callback.onError(err);
        }
    }

    /**
     * First step of a two-step load: the prelude decides whether the socket is usable and supplies
     * the timestamp and socket URL that the settings request needs.
     */
    private static void loadPrelude(final String websiteId, final Callback callback) {
        Log.d(TAG, "Loading prelude.");
        getApi()
                .getPrelude(websiteId, DensityUtils.getDensity())
                .c0(new d_2<Prelude>() {
                    @Override
                    public void onResponse(b_2<Prelude> call, t_2<Prelude> response) {
                        // A non-success HTTP status is reported the same way as a disabled socket,
                        // so callers cannot tell the two apart.
                        if (!response.d()) {
                            callback.onError(new SettingsError("Socket disabled"));
                            return;
                        }

                        final Prelude prelude = response.a();
                        // A missing body counts as a disabled socket, as does an explicit disabled
                        // flag.
                        if (prelude == null || !prelude.isSocketEnabled()) {
                            callback.onError(new SettingsError("Socket disabled"));
                            return;
                        }

                        final URL socketURL = prelude.getSocketUrl();
                        if (socketURL == null) {
                            callback.onError(new SettingsError("Socket disabled"));
                            return;
                        }

                        // The settings request starts only after every prelude check has passed,
                        // so onSuccess is never reached without a non-null socket URL.
                        SettingsLoader.loadSettings(websiteId, prelude.getTimestamp(), socketURL, callback);
                    }

                    @Override
                    public void onFailure(b_2<Prelude> call, Throwable t) {
                        // Transport failures are wrapped so that callers always receive an error
                        // from the internal error hierarchy.
                        callback.onError(new WrappedError(t));
                    }
                });
    }

    /**
     * Second step; it runs only from a valid prelude response, so socketURL is already checked to
     * be non-null.
     */
    private static void loadSettings(
            final String websiteId,
            final long timestamp,
            @NonNull final URL socketURL,
            final Callback callback
    ) {
        Log.d(TAG, "Loading settings.");
        getApi()
                .getSettings(websiteId, timestamp)
                .c0(new d_2<ReadyEvent>() {
                    @Override
                    public void onResponse(b_2<ReadyEvent> call, t_2<ReadyEvent> response) {
                        if (!response.d()) {
                            callback.onError(new EmptyResponseError("Empty response"));
                            return;
                        }

                        final ReadyEvent settings = response.a();
                        if (settings == null) {
                            callback.onError(new EmptyResponseError("Empty response"));
                            return;
                        }
                        // The settings payload carries neither of these values, so they are copied
                        // in from the request and the prelude before the result is handed to the
                        // caller.
                        settings.setWebsiteId(websiteId);
                        settings.setSocketUrl(socketURL);
                        callback.onSuccess(settings);
                    }

                    @Override
                    public void onFailure(b_2<ReadyEvent> call, Throwable t) {
                        callback.onError(new WrappedError(t));
                    }
                });
    }

    //endregion

    //region Interfaces

    public interface Callback {

        /**
         * Exactly one of these is invoked per load call, and on the HTTP client's callback thread
         * rather than on the caller's thread.
         */
        void onSuccess(final ReadyEvent settings);

        void onError(final Throwable err);
    }

    //endregion
}
