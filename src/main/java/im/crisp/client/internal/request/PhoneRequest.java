/*
 * Holds one phone string, passed on unchanged with no format check.
 */
package im.crisp.client.internal.request;

import im.crisp.client.internal.protocol.Request;

/**
 * Sets the user's phone number.
 */
public final class PhoneRequest extends Request {

    private final String phone;

    public PhoneRequest(String phone) {
        super("session:set_phone");
        this.phone = phone;
    }
}
