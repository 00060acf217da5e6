package im.crisp.client.data;

import androidx.annotation.NonNull;

import java.net.URL;

/**
 * The user's company, as a host app sets it on the session.
 */
public final class Company {

    private final String name;
    private final URL url;

    /**
     * url may be null; name may not.
     */
    public Company(@NonNull String name, URL url) {
        this.name = name;
        this.url = url;
    }
}
