/*
 * Holds one email string as the request's only field, so the data carries just that value.
 */
package im.crisp.client.internal.request;

import im.crisp.client.internal.protocol.Request;

/**
 * Sets the user's email.
 */
public final class EmailRequest extends Request {

    private final String email;

    public EmailRequest(String email) {
        super("session:set_email");
        this.email = email;
    }
}
