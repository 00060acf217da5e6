/*
 * Builds a session:update request in one of two forms. One carries the session data and no message
 * list. The other carries per-message read states and no session. fromMessage is fromMessages over
 * a one-item list, and each message is reduced to its ID and its read flag.
 */
package im.crisp.client.internal.request;

import androidx.annotation.NonNull;

import im.crisp.client.internal.data.Message;
import im.crisp.client.internal.data.SessionData;
import im.crisp.client.internal.protocol.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Brings the relay's copy of the session up to date: its data, or the read state of messages.
 */
public final class SessionUpdateRequest extends Request {

    private final SessionData session;
    private final List<MessageState> messages;

    private SessionUpdateRequest(SessionData session, List<MessageState> messages) {
        super("session:update");
        this.session = session;
        this.messages = messages;
    }

    @NonNull
    public static SessionUpdateRequest fromSession(@NonNull SessionData session) {
        return new SessionUpdateRequest(session, null);
    }

    @NonNull
    public static SessionUpdateRequest fromMessage(@NonNull Message message) {
        return fromMessages(Collections.singletonList(message));
    }

    @NonNull
    public static SessionUpdateRequest fromMessages(@NonNull List<Message> messages) {
        // Sized to the input, so three messages give three states. An empty list yields an empty
        // messages array, not a null one.
        List<MessageState> states = new ArrayList<>(messages.size());
        for (Message message : messages) {
            states.add(new MessageState(message.getId(), message.isRead()));
        }
        return new SessionUpdateRequest(null, states);
    }

    /**
     * One message as the relay sees it here: its ID, written as fingerprint, and whether it was
     * read.
     */
    private static final class MessageState {

        private final long fingerprint;
        private final boolean read;

        private MessageState(long fingerprint, boolean read) {
            this.fingerprint = fingerprint;
            this.read = read;
        }
    }
}
