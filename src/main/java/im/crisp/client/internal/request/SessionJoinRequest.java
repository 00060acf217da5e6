package im.crisp.client.internal.request;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.protocol.Request;

/**
 * Joins the website's session, or starts one without a session ID.
 */
public final class SessionJoinRequest extends Request {

    @SerializedName("website_id")
    private final String websiteId;
    @SerializedName("session_id")
    private final String sessionId;

    /**
     * With Gson's default settings a null sessionId is left out, which starts a new session.
     */
    public SessionJoinRequest(String websiteId, String sessionId) {
        super("session:join");
        this.websiteId = websiteId;
        this.sessionId = sessionId;
    }
}
