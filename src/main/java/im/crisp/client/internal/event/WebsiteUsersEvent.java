package im.crisp.client.internal.event;

import im.crisp.client.internal.protocol.Event;

/**
 * Whether operators of the website are available ("website:users:available").
 */
public final class WebsiteUsersEvent extends Event {

    /**
     * False when the JSON has no available field.
     */
    private boolean available;

    WebsiteUsersEvent() {
        super("website:users:available");
    }

    public boolean getAvailability() {
        return available;
    }
}
