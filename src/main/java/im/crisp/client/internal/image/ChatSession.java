package im.crisp.client.internal.image;

import androidx.annotation.NonNull;

import im.crisp.client.internal.data.Message;
import im.crisp.client.internal.event.LoadEvent;
import im.crisp.client.internal.event.ReadyEvent;
import im.crisp.client.internal.request.ChatRequest;
import im.crisp.client.internal.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * In-memory store of the chat: the website settings, the joined session, its messages by
 * fingerprint, the messages waiting for the relay's confirmation and the requests sent.
 */
public final class ChatSession {

    /**
     * Created lazily under the class lock in getInstance; every instance method synchronizes on
     * this one object.
     */
    private static ChatSession instance;

    private ReadyEvent readyEvent;
    private LoadEvent sessionEvent;
    /**
     * Keeps insertion order; the display order comes from the timestamp sort in getMessages.
     */
    private final Map<Long, Message> messages = new LinkedHashMap<>();
    /**
     * Holds the same message objects that were put into messages, so a change made through one map
     * shows in the other.
     */
    private final Map<Long, Message> pending = new HashMap<>();
    /**
     * Request IDs; nothing here removes them, so an ID can be registered only once for the life of
     * the store.
     */
    private final HashSet<String> requests = new HashSet<>();

    @NonNull
    public static synchronized ChatSession getInstance() {
        if (instance == null) {
            instance = new ChatSession();
        }
        return instance;
    }

    public synchronized ReadyEvent getReadyEvent() {
        return readyEvent;
    }

    public synchronized void setReadyEvent(ReadyEvent readyEvent) {
        this.readyEvent = readyEvent;
    }

    public synchronized LoadEvent getSessionEvent() {
        return sessionEvent;
    }

    public synchronized boolean saveSession(LoadEvent loadEvent) {
        // A null load keeps the current session and reports false.
        if (loadEvent == null) {
            return false;
        }
        sessionEvent = loadEvent;
        return true;
    }

    public synchronized boolean hasMessage(long id) {
        return messages.containsKey(id);
    }

    public synchronized Message getMessage(long id) {
        return messages.get(id);
    }

    @NonNull
    public synchronized List<Message> findMessages(@NonNull List<Long> ids) {
        List<Message> found = new ArrayList<>();
        for (Long id : ids) {
            Message message = messages.get(id);
            if (message != null) {
                found.add(message);
            }
        }
        return found;
    }

    /**
     * Adds a message unless one with the same fingerprint is stored.
     */
    public synchronized boolean addMessage(@NonNull Message message) {
        if (messages.containsKey(message.getId())) {
            return false;
        }
        return storeMessage(message, true);
    }

    /**
     * Stores a message, replacing the one with the same fingerprint unless insertOnly is set.
     */
    public synchronized boolean storeMessage(@NonNull Message message, boolean insertOnly) {
        if (insertOnly && messages.containsKey(message.getId())) {
            return false;
        }
        messages.put(message.getId(), message);
        // An earlier pending entry with the same fingerprint is not removed here when the new
        // message is not pending.
        if (message.isPending()) {
            pending.put(message.getId(), message);
        }
        return true;
    }

    /**
     * Replaces the stored message with the same fingerprint; a missing one is only added with
     * insert. With pending set, the message waits for the relay's confirmation.
     */
    public synchronized boolean updateMessage(@NonNull Message message, boolean insert, boolean pending) {
        if (!insert && !messages.containsKey(message.getId())) {
            return false;
        }
        messages.put(message.getId(), message);
        // Without pending, an existing pending entry is left in place; only completePending and
        // removeMessage clear it.
        if (pending) {
            this.pending.put(message.getId(), message);
        }
        return true;
    }

    public synchronized boolean removeMessage(long id) {
        // Dropped from pending as well, so a removed message cannot be completed later.
        pending.remove(id);
        return messages.remove(id) != null;
    }

    @NonNull
    public synchronized Collection<Message> getPendingMessages() {
        // Returns a copy, so callers can iterate it while completePending changes the map.
        return new ArrayList<>(pending.values());
    }

    public synchronized boolean isPending(long id) {
        return pending.containsKey(id);
    }

    /**
     * Ends the wait for the relay's confirmation of a message, confirmed or not; returns the
     * stored message, or null when it was not pending.
     */
    public synchronized Message completePending(@NonNull Message message, boolean confirmed) {
        // Lookup and removal in one step: a second call for the same fingerprint returns null and
        // changes nothing.
        Message stored = pending.remove(message.getId());
        if (stored == null) {
            return null;
        }
        stored.setPending(false);
        // Delivered records whether the relay confirmed; a wait that ends without confirmation
        // leaves the message undelivered.
        stored.setDelivered(confirmed);
        return stored;
    }

    /**
     * Marks the given messages read; returns whether one of them was not read yet.
     */
    public synchronized boolean markRead(@NonNull List<Long> ids) {
        boolean changed = false;
        for (Long id : ids) {
            Message message = messages.get(id);
            // Unknown IDs and messages already read are skipped, so repeating the call with the
            // same IDs returns false.
            if (message != null && !message.isRead()) {
                message.setRead(true);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * A conversation has started once a message other than the local ones is stored.
     */
    public synchronized boolean isConversationStarted() {
        for (Long id : messages.keySet()) {
            // Negative fingerprints mark local messages; any fingerprint of zero or above counts
            // as a started conversation.
            if (id >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Remembers a request until its answer; a request is sent once.
     */
    public synchronized boolean registerRequest(@NonNull ChatRequest request) {
        // HashSet.add returns false for an ID already seen, which tells the caller the request was
        // registered before.
        return requests.add(request.getId());
    }

    /**
     * The messages grouped by day, in time order, with the display flags the list reads: the
     * welcome message under {@link DensityUtils#HEADERLESS_DATE}, the identity prompt and the
     * typing indicator under {@link DensityUtils#OTHER_HEADERLESS_DATE}.
     */
    @NonNull
    public synchronized TreeMap<Date, ArrayList<Message>> getMessages() {
        ArrayList<Message> sorted = new ArrayList<>(messages.values());
        // Every message needs a timestamp or the sort throws. The sort is stable, so equal
        // timestamps keep their insertion order.
        Collections.sort(sorted, (a, b) -> a.getTimestamp().compareTo(b.getTimestamp()));

        // Only the latest outgoing message that is read gets the read marker: with read outgoing
        // messages at 10:00 and 10:05, only the 10:05 one is marked.
        Message lastRead = null;
        for (Message message : sorted) {
            if (message.isOutgoing() && message.isRead()) {
                lastRead = message;
            }
        }

        TreeMap<Date, ArrayList<Message>> days = new TreeMap<>();
        for (Message message : sorted) {
            // Local messages go under fixed dates, so they are grouped apart from real days.
            Date day = dayOf(message);
            if (!days.containsKey(day)) {
                days.put(day, new ArrayList<>());
            }
            days.get(day).add(message);
        }
        for (ArrayList<Message> day : days.values()) {
            for (int i = 0; i < day.size(); i++) {
                Message message = day.get(i);
                // Neighbours from the same side fuse only within one day. For incoming A, B, C in
                // a row, only C passes true as the first flag, and only B and C count as fused
                // before.
                boolean fusedBefore = i > 0 && day.get(i - 1).isOutgoing() == message.isOutgoing();
                boolean fusedAfter = i + 1 < day.size() && day.get(i + 1).isOutgoing() == message.isOutgoing();
                message.setDisplayFlags(!fusedAfter, fusedBefore, message == lastRead);
            }
        }
        return days;
    }

    private static Date dayOf(Message message) {
        // Checked before the negative test, so the welcome message gets its own date even if its
        // fingerprint is negative.
        if (message.getId() == Message.WELCOME_ID) {
            return DensityUtils.HEADERLESS_DATE;
        }
        if (message.getId() < 0) {
            return DensityUtils.OTHER_HEADERLESS_DATE;
        }
        // Midnight in the device's default time zone, so a message can fall on another day after a
        // zone change.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(message.getTimestamp());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
