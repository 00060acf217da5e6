/*
 * Passes a prebuilt JSON object through as the data field, so its keys go out exactly as the
 * caller built them.
 */
package im.crisp.client.internal.request;

import com.google.gson.JsonObject;

import im.crisp.client.internal.protocol.Request;

/**
 * Sets data fields of the user.
 */
public final class UserInfoRequest extends Request {

    private final JsonObject data;

    public UserInfoRequest(JsonObject data) {
        super("session:set_data");
        this.data = data;
    }
}
