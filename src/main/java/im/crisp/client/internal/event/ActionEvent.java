package im.crisp.client.internal.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.protocol.Event;

import java.net.URL;

/**
 * Answer to an upload URL request ("bucket:url:upload:generated"): where to put the file and
 * where it can be read afterwards.
 */
public final class ActionEvent extends Event {

    private String id;
    @SerializedName("url")
    private URL uploadUrl;
    @SerializedName("resource")
    private URL resourceUrl;

    /**
     * No-arg constructor used when parsing: it sets the event name, and the fields come from the
     * JSON.
     */
    ActionEvent() {
        super("bucket:url:upload:generated");
    }

    /**
     * Identifier of the ChatRequest this answers.
     */
    public String getId() {
        return id;
    }

    public URL getUploadUrl() {
        return uploadUrl;
    }

    public URL getResourceUrl() {
        return resourceUrl;
    }
}
