/*
 * Wraps the list of session events, which Gson writes as a JSON array, each event bound by its own
 * adapter.
 */
package im.crisp.client.internal.request;

import im.crisp.client.data.SessionEvent;
import im.crisp.client.internal.protocol.Request;

import java.util.List;

/**
 * Logs events of the user on the session.
 */
public final class SessionEventsRequest extends Request {

    private final List<SessionEvent> events;

    public SessionEventsRequest(List<SessionEvent> events) {
        super("session:push_events");
        this.events = events;
    }
}
