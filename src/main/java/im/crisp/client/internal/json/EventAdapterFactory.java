/*
 * Plugs into Gson so that any value declared as Event is read from and written to a two-member
 * frame. On read, the frame is parsed to a tree, its name string picks a concrete class from the
 * static table, and Gson binds the data member to that class by its ordinary rules. On write, the
 * name comes from the event itself and data is the event's own field tree. The table is filled
 * once when the class loads and is only read afterwards.
 */
package im.crisp.client.internal.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import im.crisp.client.internal.event.AcknowledgeEvent;
import im.crisp.client.internal.event.ActionEvent;
import im.crisp.client.internal.event.ChannelEvent;
import im.crisp.client.internal.event.ComposeEvent;
import im.crisp.client.internal.event.DataEvent;
import im.crisp.client.internal.event.EventItem;
import im.crisp.client.internal.event.FileMessage;
import im.crisp.client.internal.event.LoadEvent;
import im.crisp.client.internal.event.MessageReference;
import im.crisp.client.internal.event.TextMessage;
import im.crisp.client.internal.event.WebsiteUsersEvent;
import im.crisp.client.internal.protocol.Event;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a relay frame {"name": ..., "data": ...} as the {@link Event} class of that name.
 */
public final class EventAdapterFactory implements TypeAdapterFactory {

    /**
     * Keys are the exact name strings of incoming frames. A name missing here makes read throw
     * rather than skip the frame, so a new event type needs its entry added here.
     */
    private static final Map<String, Class<? extends Event>> EVENTS = new HashMap<>();

    static {
        EVENTS.put("session:joined", LoadEvent.class);
        EVENTS.put("message:sent", FileMessage.class);
        EVENTS.put("message:received", TextMessage.class);
        EVENTS.put("message:updated", MessageReference.class);
        EVENTS.put("message:compose:received", ComposeEvent.class);
        EVENTS.put("message:acknowledge:read:send", AcknowledgeEvent.class);
        EVENTS.put("website:users:available", WebsiteUsersEvent.class);
        EVENTS.put("bucket:url:upload:generated", ActionEvent.class);
        EVENTS.put("media:animation:listed", EventItem.class);
        EVENTS.put("helpdesk:article:searched", ChannelEvent.class);
        EVENTS.put("helpdesk:article:suggested", DataEvent.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
        // Only the exact Event type matches. A subclass such as LoadEvent gets Gson's ordinary
        // adapter, which lets the calls below bind or write data without coming back into this
        // factory.
        if (type.getRawType() != Event.class) {
            return null;
        }

        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        return (TypeAdapter<T>) new TypeAdapter<Event>() {
            @Override
            public void write(JsonWriter out, Event value) throws IOException {
                JsonObject frame = new JsonObject();
                frame.addProperty("name", value.getName());
                // toJsonTree uses the value's runtime class, so the concrete event's fields form
                // data. The name field is transient, so it appears only under name.
                frame.add("data", gson.toJsonTree(value));
                elementAdapter.write(out, frame);
            }

            @Override
            public Event read(JsonReader in) throws IOException {
                JsonObject frame = elementAdapter.read(in).getAsJsonObject();
                // A frame with no name member fails here with a NullPointerException before the
                // table lookup.
                String name = frame.get("name").getAsString();
                Class<? extends Event> eventClass = EVENTS.get(name);
                if (eventClass == null) {
                    throw new JsonParseException("unknown event: " + name);
                }
                return gson.fromJson(frame.get("data"), eventClass);
            }
        };
    }
}
