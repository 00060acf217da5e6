package im.crisp.client.internal.request;

import im.crisp.client.internal.protocol.Request;

import java.net.URL;

/**
 * Sets the address of the page the user is on.
 */
public final class WebsiteUrlRequest extends Request {

    private final URL url;

    public WebsiteUrlRequest(URL url) {
        super("session:set_website_url");
        // Gson writes the URL as its string form under "url".
        this.url = url;
    }
}
