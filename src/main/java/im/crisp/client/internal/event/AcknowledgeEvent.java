/*
 * Gson fills messageIds from the event's "fingerprints" array, with one entry per read message.
 */
package im.crisp.client.internal.event;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.protocol.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * An operator has read messages of the user ("message:acknowledge:read:send").
 */
public final class AcknowledgeEvent extends Event {

    /**
     * Stays an empty list when the payload has no "fingerprints" key, because Gson only sets
     * fields whose keys it reads.
     */
    @SerializedName("fingerprints")
    private List<Long> messageIds = new ArrayList<>();

    AcknowledgeEvent() {
        super("message:acknowledge:read:send");
    }

    @NonNull
    public List<Long> getMessageIds() {
        return messageIds;
    }
}
