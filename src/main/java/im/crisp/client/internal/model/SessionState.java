package im.crisp.client.internal.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Status of the session on the relay, and since when it has had it.
 */
public final class SessionState {

    /**
     * Gson reads an unknown status as null.
     */
    public enum Status {
        @SerializedName("active")
        ACTIVE,
        @SerializedName("dead")
        DEAD
    }

    /**
     * Null when the payload's status is missing or unknown.
     */
    private Status status;
    private Date timestamp;

    public Status getStatus() {
        return status;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
