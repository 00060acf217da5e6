package im.crisp.client.internal.request;

import im.crisp.client.internal.protocol.Request;

/**
 * Gives the session the host app's token.
 */
public final class SessionTokenRequest extends Request {

    private final String token;

    public SessionTokenRequest(String token) {
        super("session:set_token");
        // The token is sent as "token", exactly as given.
        this.token = token;
    }
}
