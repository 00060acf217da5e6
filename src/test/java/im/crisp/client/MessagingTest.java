/*
 * Robolectric tests of text messaging: sending from the compose bar, the relay's confirmations,
 * the stale check that fails unconfirmed messages, updates, duplicates, rejoins, typing and read
 * receipts. Setup seeds a read history taller than the screen, opens the chat, waits until the
 * history shows, and clears the relay stub's recorded requests so that request indexes in each
 * test count from zero. Tests read the relay's requests by name and index and pull fingerprints
 * from them. To test the stale check they backdate a pending message in ChatSession, then run the
 * bus's scheduled check task by hand and idle the main looper.
 */
package im.crisp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import im.crisp.client.internal.bus.BusStatus;
import im.crisp.client.internal.bus.CrispBus;
import im.crisp.client.internal.content.TextContent;
import im.crisp.client.internal.image.ChatSession;
import im.crisp.client.stubs.RelayServer;
import im.crisp.client.stubs.Stubs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.stream.Collectors;

/**
 * Sending text from the compose bar, and receiving the operator's messages, typing and read
 * receipts; the rules they rest on (stale check, duplicates, updates, own messages).
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * The screen shows one more text than this history, as the waits on HISTORY + 1 expect.
     */
    private static final int HISTORY = 10;

    private RelayServer relay;
    private ChatHarness chat;

    @Before
    public void setUp() {
        Stubs.reset();
        relay = Stubs.relay();
        // A read history longer than the screen, so that new rows must be scrolled into view
        for (int i = 0; i < HISTORY; i++) {
            // Increasing timestamps from 1000 upward, each marked read.
            relay.addHistory(JsonParser.parseString("{type: 'text', read: true, timestamp: " + (1000 + i)
                    + ", content: 'Earlier " + i + "'}").getAsJsonObject());
        }
        chat = ChatHarness.open();
        ChatHarness.waitUntil("the history shows", () -> chat.texts().size() == HISTORY + 1);
        // Without clearing, requests made while opening would shift every index used below.
        relay.clearRequests();
    }

    @Test
    public void sendsTextThatTheRelayConfirmsAndResendsAnUnconfirmedOneOnTap() {
        send("Hello");
        assertEquals("Hello", last(1).get(0));
        assertTrue(isOutgoing(chat.row("Hello")));
        // A just-sent message shows as outgoing and without the error status.
        assertFalse(shows(chat.row("Hello"), R.id.crisp_message_status_error));
        JsonObject sent = request("message:send", 0);
        assertEquals("Hello", sent.get("content").getAsString());
        awaitConfirmation(sent.get("fingerprint").getAsLong());
        assertFalse(shows(chat.row("Hello"), R.id.crisp_message_status_error));

        // Blank text must not be sent: 300 ms later there is still one message:send and the last
        // text is unchanged.
        send("   ");
        ChatHarness.settle(300);
        assertEquals(1, relay.requests("message:send").size());
        assertEquals(Collections.singletonList("Hello"), last(1));

        relay.setConfirmMessages(false);
        send("Lost");
        long lost = fingerprint("message:send", 1);
        // With confirmations off, Lost stays pending; backdating it by 31 s puts it past the stale
        // limit, so the check marks it failed.
        age(lost, 31000);
        runStaleCheck();
        assertTrue(shows(chat.row("Lost"), R.id.crisp_message_status_error));

        relay.setConfirmMessages(true);
        chat.row("Lost").performClick();
        // A tap resends with the same fingerprint, and once confirmed the error goes while the
        // list still ends with Hello then Lost, with no extra row.
        assertEquals(lost, fingerprint("message:send", 2));
        awaitConfirmation(lost);
        assertFalse(shows(chat.row("Lost"), R.id.crisp_message_status_error));
        assertEquals(Arrays.asList("Hello", "Lost"), last(2));

        // A tap on a failed message when no connection can be had fails it again once stale
        relay.setConfirmMessages(false);
        send("Offline");
        long offline = fingerprint("message:send", 3);
        age(offline, 31000);
        runStaleCheck();
        relay.setConfirmMessages(true);
        send("Next");
        awaitConfirmation(fingerprint("message:send", 4));
        ChatHarness.setNetwork(false);
        relay.dropConnections();
        ChatHarness.waitUntil("the socket is down", () -> !BusStatus.isConnected());
        chat.row("Offline").performClick();
        // The test takes a scheduled checkTask on the bus as the sign that the resend, made while
        // disconnected, has gone through.
        ChatHarness.waitUntil("the resend fails", () -> ChatHarness.get(CrispBus.class, "checkTask", CrispBus.getInstance()) != null);
        age(offline, 31000);
        runStaleCheck();
        // After the resend Offline is pending again, so backdating and running the check fail it a
        // second time.
        assertTrue(shows(chat.row("Offline"), R.id.crisp_message_status_error));
    }

    @Test
    public void receivesOperatorMessagesTypingAndReadReceipts() {
        RecyclerView list = chat.view(R.id.crisp_fragment_messages);
        // Starting at the top means the new row can only be in view if the list scrolled to it.
        list.scrollToPosition(0);
        ChatHarness.waitUntil("the list shows its top", () -> inView(list, "Earlier 0"));
        long hi = relay.say("Hi there");
        ChatHarness.waitUntil("the new row is scrolled into view", () -> inView(list, "Hi there"));
        assertEquals(Collections.singletonList("Hi there"), last(1));
        assertFalse(isOutgoing(chat.row("Hi there")));
        // The operator's message is acknowledged both as delivered and as read-received with its
        // own fingerprint.
        assertEquals(hi, fingerprint("message:acknowledge:delivered", 0));
        assertEquals(hi, fingerprint("message:acknowledge:read:received", 0));

        relay.typing(true);
        ChatHarness.waitUntil("the typing row shows", () -> typingRows() == 1);
        relay.typing(false);
        ChatHarness.waitUntil("the typing row goes", () -> typingRows() == 0);

        send("One");
        send("Two");
        long one = fingerprint("message:send", 0);
        long two = fingerprint("message:send", 1);
        awaitConfirmation(two);
        relay.read(one);
        ChatHarness.waitUntil("the read status shows on One", () -> shows(chat.row("One"), R.id.crisp_message_status_read));
        relay.read(one, two);
        // A receipt covering both messages moves the read status to Two and takes it off One, so
        // it shows on one row at a time.
        ChatHarness.waitUntil("the read status moves to Two", () -> shows(chat.row("Two"), R.id.crisp_message_status_read));
        assertFalse(shows(chat.row("One"), R.id.crisp_message_status_read));
        // Only the operator's message was acknowledged: no own or local one
        assertEquals(Collections.singletonList(hi), acknowledged());
    }

    @Test
    public void staleCheckCompletesOnlyMessagesPendingForMoreThanThirtySeconds() {
        relay.setConfirmMessages(false);
        send("Old");
        send("Recent");
        long old = fingerprint("message:send", 0);
        long recent = fingerprint("message:send", 1);
        // 30.5 s and 29.5 s sit either side of the thirty-second limit, so only Old is failed and
        // leaves the pending set.
        age(old, 30500);
        age(recent, 29500);

        runStaleCheck();

        assertTrue(shows(chat.row("Old"), R.id.crisp_message_status_error));
        assertFalse(shows(chat.row("Recent"), R.id.crisp_message_status_error));
        assertFalse(ChatSession.getInstance().isPending(old));
        assertTrue(ChatSession.getInstance().isPending(recent));
    }

    @Test
    public void updateOfAPendingMessageIsConfirmedByTheRelaysAnswer() {
        relay.setConfirmMessages(false);
        send("Draft");
        long draft = fingerprint("message:send", 0);

        // updateContent returns true for this pending message and sends message:update with the
        // new text under the same fingerprint.
        assertTrue(CrispBus.getInstance().updateContent(draft, new TextContent("Final")));

        JsonObject update = request("message:update", 0);
        assertEquals(draft, update.get("fingerprint").getAsLong());
        assertEquals("Final", update.getAsJsonObject("content").get("text").getAsString());
        // The relay's message:updated confirms it: the client adds it, and it waits no more
        assertEquals(draft, fingerprint("message:add", 0));
        ChatHarness.waitUntil("the list shows the update", () -> last(1).equals(Collections.singletonList("Final")));
        assertFalse(ChatSession.getInstance().isPending(draft));
        assertFalse(shows(chat.row("Final"), R.id.crisp_message_status_error));
    }

    @Test
    public void duplicatesAreRefusedAndARejoinReplaysTheHistoryOnceWithUpdatesInPlace() {
        long hi = relay.say("Hi there");
        // Waiting for the first read-received acknowledgement makes sure the first copy was
        // handled before the duplicate arrives.
        request("message:acknowledge:read:received", 0);
        JsonObject again = JsonParser.parseString("{type: 'text', content: 'Hi there'}").getAsJsonObject();
        again.addProperty("fingerprint", hi);
        relay.sayMessage(again);
        // The duplicate is still acknowledged as delivered, as the second delivered request shows,
        // but adds no row and no second read-received.
        request("message:acknowledge:delivered", 1);
        ChatHarness.settle(300);
        assertEquals(Collections.singletonList("Hi there"), last(1));
        assertEquals(HISTORY + 2, chat.texts().size());
        assertEquals(1, relay.requests("message:acknowledge:read:received").size());

        // The socket drops; the operator edits the message meanwhile; the client joins again
        List<String> expected = new ArrayList<>(chat.texts());
        // The expected texts are the current ones with the last message edited in place, at the
        // same position.
        expected.set(expected.size() - 1, "Hi, edited");
        relay.dropConnections();
        ChatHarness.waitUntil("the client sees the drop", () -> chat.view(R.id.crisp_banner_offline).getVisibility() == View.VISIBLE);
        again.addProperty("content", "Hi, edited");
        relay.sayMessage(again);
        ChatHarness.setNetwork(true);
        ChatHarness.waitUntil("the client joins again", () -> !relay.requests("session:join").isEmpty());
        // After the rejoin the list must equal the expected texts exactly, so the replayed history
        // neither repeats rows nor moves the edited one.
        chat.assertTexts(expected.toArray(new String[0]));
    }

    @Test
    public void ownMessagesFromTheRelayShowAsOutgoingAndAreNotAcknowledged() {
        // A message from the user sent through the relay must show as outgoing and, unlike the
        // operator's, never be acknowledged.
        relay.sayMessage(JsonParser.parseString("{from: 'user', type: 'text', content: 'From my phone'}").getAsJsonObject());
        long operator = relay.say("From the operator");

        ChatHarness.waitUntil("both show", () -> last(2).equals(Arrays.asList("From my phone", "From the operator")));
        assertTrue(isOutgoing(chat.row("From my phone")));
        assertFalse(isOutgoing(chat.row("From the operator")));
        request("message:acknowledge:read:received", 0);
        ChatHarness.settle(300);
        assertEquals(Collections.singletonList(operator), acknowledged());
    }

    private void send(String text) {
        EditText field = chat.view(R.id.crisp_field_compose);
        field.setText(text);
        chat.view(R.id.crisp_button_send).performClick();
        // Idling the main looper runs the work the click posted before send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The data of the relay's request of that name and index, once it has come.
     */
    private JsonObject request(String name, int index) {
        // Waits until more than index requests of that name have come, so the index is in range.
        ChatHarness.waitUntil("the relay gets " + name + " #" + index, () -> relay.requests(name).size() > index);
        return relay.requests(name).get(index);
    }

    private long fingerprint(String name, int index) {
        return request(name, index).get("fingerprint").getAsLong();
    }

    /**
     * The last texts the list shows.
     */
    private List<String> last(int count) {
        List<String> texts = chat.texts();
        // Assumes at least count texts; subList takes the last count of them in list order.
        return texts.subList(texts.size() - count, texts.size());
    }

    /**
     * Waits until the client has had the relay's confirmation of its message, which it answers
     * with the message's state.
     */
    private void awaitConfirmation(long fingerprint) {
        // The client's session:update is the sign it got the confirmation; it is found by
        // searching the serialised messages array for the fingerprint.
        ChatHarness.waitUntil("the relay confirms " + fingerprint, () -> relay.requests("session:update").stream()
                .anyMatch(data -> data.has("messages") && data.getAsJsonArray("messages").toString()
                        .contains("\"fingerprint\":" + fingerprint)));
    }

    /**
     * The fingerprints of every acknowledgement the relay got, without repeats.
     */
    private List<Long> acknowledged() {
        List<JsonObject> acks = new ArrayList<>(relay.requests("message:acknowledge:delivered"));
        acks.addAll(relay.requests("message:acknowledge:read:received"));
        // distinct collapses the delivered and read-received acknowledgements of the same message
        // into one entry.
        return acks.stream().map(data -> data.get("fingerprint").getAsLong()).distinct().collect(Collectors.toList());
    }

    /**
     * Whether the list, as laid out on the screen, shows the text whole.
     */
    private static boolean inView(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView view = row.findViewById(R.id.crisp_text_message);
            if (view != null && text.equals(view.getText().toString())) {
                // The row must lie wholly inside the list's height, not just be attached as a
                // child.
                return row.getTop() >= 0 && row.getBottom() <= list.getHeight();
            }
        }
        return false;
    }

    private int typingRows() {
        // Typing rows are told apart from message rows by the first typing dot's view.
        return (int) chat.rows().stream().filter(row -> row.findViewById(R.id.crisp_compose_dot_1) != null).count();
    }

    private static void age(long fingerprint, long pendingForMs) {
        // Backdates the message's pending start by pendingForMs from now, so the next stale check
        // sees it as pending that long.
        ChatSession.getInstance().getMessage(fingerprint).setPendingSince(new Date(System.currentTimeMillis() - pendingForMs));
    }

    private static void runStaleCheck() {
        // The task is read from the bus's private field and run synchronously instead of waiting
        // for its timer; the looper idle lets the resulting UI updates apply.
        TimerTask task = (TimerTask) ChatHarness.get(CrispBus.class, "checkTask", CrispBus.getInstance());
        assertNotNull("no stale check scheduled", task);
        task.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean isOutgoing(View row) {
        LinearLayout line = row.findViewById(R.id.crisp_message_line);
        // A row is outgoing when its line's relative horizontal gravity is END.
        return (line.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.END;
    }

    /**
     * Whether the view and every parent up to the row are visible.
     */
    private static boolean shows(View row, int id) {
        // Walks from the found view up through its parents, stopping at the row; the row's own
        // visibility is not checked.
        for (View view = row.findViewById(id); view != row; view = (View) view.getParent()) {
            if (view.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }
}
