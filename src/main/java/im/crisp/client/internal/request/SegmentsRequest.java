/*
 * Wraps the list of segment strings, which Gson writes as a JSON array in the data.
 */
package im.crisp.client.internal.request;

import im.crisp.client.internal.protocol.Request;

import java.util.List;

/**
 * Sets the user's segments.
 */
public final class SegmentsRequest extends Request {

    private final List<String> segments;

    public SegmentsRequest(List<String> segments) {
        super("session:set_segments");
        this.segments = segments;
    }
}
