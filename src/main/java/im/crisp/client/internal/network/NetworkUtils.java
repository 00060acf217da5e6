package im.crisp.client.internal.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.BaseBundle;
import android.os.Build;

import androidx.annotation.NonNull;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import im.crisp.client.Crisp;
import im.crisp.client.internal.error.ConfigException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Static connectivity state and helpers shared by the client: the offline guard for HTTP, listener
 * fan-out, and website ID normalization.
 */
public final class NetworkUtils {

    private static final String BASE_URL = "https://crisp.chat/";
    private static final ArrayList<ConnectivityListener> listeners = new ArrayList<>();
    private static String websiteId;
    private static String lastWebsiteSource;
    private static ConnectivityReceiver receiver;
    private static ConnectivityManager.NetworkCallback networkCallback;

    // Builds an HTTP client whose requests fail when there is no network connectivity
    public static OkHttpClient createHttpClient() {
        // The interceptor checks connectivity before each request, so offline calls fail at once
        // with an IOException instead of waiting for a timeout.
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            return executeRequest(chain);
        }).build();
    }

    // Rejects the request when offline, otherwise proceeds with it
    private static Response executeRequest(Interceptor.Chain chain) throws IOException {
        // Connectivity is judged from the active network at call time, not from the callbacks
        // below.
        if (!NetworkUtils.isConnected()) throw new IOException("No network connectivity");
        return chain.proceed(chain.request());
    }

    /**
     * Listeners are called while the class lock is held, so a listener that adds or removes itself
     * here would change the list during iteration.
     */
    private static synchronized void notifyConnected() {
        for (ConnectivityListener listener : listeners) {
            listener.onConnected();
        }
    }

    private static synchronized void notifyDisconnected() {
        for (ConnectivityListener listener : listeners) {
            listener.onDisconnected();
        }
    }

    public static void registerConnectivityCallback(@NonNull Context context) {
        // The callback object is created once and reused, so unregister always receives the same
        // instance that register passed.
        if (networkCallback == null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    NetworkUtils.dispatchConnected();
                }

                @Override
                public void onLost(@NonNull Network network) {
                    // Another network may still be up (cellular when Wi-Fi drops)
                    if (!NetworkUtils.isConnected()) {
                        NetworkUtils.dispatchDisconnected();
                    }
                }
            };
        }

        ConnectivityManager connectivityManager =
                (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An empty NetworkRequest matches any network, so onAvailable and onLost fire for each
        // network that comes and goes, not just the default one; a loss counts only once no
        // network is left.
        connectivityManager.registerNetworkCallback(
                new NetworkRequest.Builder().build(), networkCallback);
    }

    public static void unregisterConnectivityCallback(@NonNull Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If register was never called, networkCallback is still null when it is passed here.
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }

    public static boolean isNetworkAvailable(Context context) {
        // With a null context, the global Crisp context is used; if that is also missing, the
        // result is false.
        Context appContext = (context != null) ? context : Crisp.getContext();
        if (appContext == null) return false;
        ConnectivityManager connectivityManager =
                (ConnectivityManager)
                        appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities capabilities =
                    connectivityManager.getNetworkCapabilities(network);
            // On API 29 and above, only cellular, Wi-Fi or Ethernet transports count; any other
            // transport is reported as offline.
            return (capabilities != null) &&
                    (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
        } else {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            return (info != null) && info.isConnectedOrConnecting();
        }
    }

    /**
     * Normalizes the configured website ID by resolving it as a path under the base URL and
     * keeping the last path segment, caching the result until the configured ID changes.
     *
     * @return The normalized website ID as a String.
     * @throws ConfigException If the configured website ID does not form a valid URL.
     */
    public static String getWebsiteId() throws ConfigException {
        String src = Crisp.getWebsiteId();

        // The cache is rebuilt whenever the configured ID differs from the one it was built from,
        // so changing the ID at runtime takes effect on the next call.
        if (websiteId == null || !src.equals(lastWebsiteSource)) {
            try {
                URL url = new URL(BASE_URL + src);

                // Rebuilding through URI drops any query or fragment from the ID, and the last
                // path segment is kept. For example, "abc/def?x=1" gives "def".
                URI uri = new URI(url.getProtocol(), url.getHost(), url.getPath(), null);
                url = uri.toURL();
                String[] parts = url.getPath().split("/");
                websiteId = parts[parts.length - 1];

                // The source is stored only after parsing succeeds, so a bad ID throws again on
                // every call instead of being cached.
                lastWebsiteSource = src;
            } catch (MalformedURLException | URISyntaxException | ArrayIndexOutOfBoundsException e) {
                throw new ConfigException("Invalid WebsiteID", e);
            }
        }

        return websiteId;
    }

    // Check if app is connected to the network
    public static boolean isConnected() {
        return NetworkUtils.isNetworkAvailable(null);
    }

    // Register a connectivity listener
    public static synchronized boolean addListener(ConnectivityListener listener) {
        if (listeners.contains(listener)) return false;

        return listeners.add(listener);
    }

    // Remove a connectivity listener
    public static synchronized boolean removeListener(ConnectivityListener listener) {
        if (!listeners.contains(listener)) return false;

        return listeners.remove(listener);
    }

    // Entry points used by the network callback and the broadcast receiver
    static void dispatchConnected() {
        notifyConnected();
    }

    static void dispatchDisconnected() {
        notifyDisconnected();
    }

    private static class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseBundle extras = intent.getExtras();
            if (extras == null) return;

            // A missing EXTRA_NO_CONNECTIVITY reads as false and is treated as connected.
            boolean noConnectivity = extras.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY);

            if (noConnectivity) {
                NetworkUtils.dispatchDisconnected();
            } else {
                NetworkUtils.dispatchConnected();
            }
        }
    }

    public interface ConnectivityListener {
        void onConnected();
        void onDisconnected();
    }
}
