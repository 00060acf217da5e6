/*
 * Tests of CrispBus session calls against the stub relay. With an open chat, each setter returns
 * true, sends its own relay request and changes the session that ChatSession holds. With no
 * session, the setters return false and nothing reaches the relay. Calls made before the chat
 * opens are expected to go out after a join of their own. Compose sends its excerpt only for text
 * longer than one character. The relay requests are read back by name through ChatHarness.request
 * and relay.awaitRequest.
 */
package im.crisp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import im.crisp.client.data.Company;
import im.crisp.client.data.SessionEvent;
import im.crisp.client.internal.bus.CrispBus;
import im.crisp.client.internal.data.SessionData;
import im.crisp.client.internal.image.ChatSession;
import im.crisp.client.internal.json.GsonProvider;
import im.crisp.client.stubs.RelayServer;
import im.crisp.client.stubs.Stubs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.stream.Collectors;

/**
 * The session data calls of CrispBus.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionDataTest {

    /**
     * Read when the test instance is built, before setUp runs Stubs.reset(). The tests therefore
     * rely on this still being the relay the library talks to after the reset.
     */
    private final RelayServer relay = Stubs.relay();

    @Before
    public void setUp() {
        Stubs.reset();
    }

    @Test
    public void sessionDataCallsUpdateTheSessionAndReachTheRelay() throws Exception {
        // An open chat gives a joined session, which the setters need to return true; the second
        // test shows the no-session case.
        ChatHarness.open();
        CrispBus bus = CrispBus.getInstance();

        assertTrue(bus.setNickname("Jane"));
        assertTrue(bus.setEmail("jane@example.com"));
        assertTrue(bus.setPhone("+33600000000"));
        assertTrue(bus.setSegments(Collections.singletonList("vip")));
        assertTrue(bus.setCompany(new Company("Acme", new URL("https://acme.example/"))));
        assertTrue(bus.setWebsiteUrl(new URL("https://shop.example/cart")));
        assertTrue(bus.updateInt("age", 42));
        assertTrue(bus.updateString("plan", "pro"));
        assertTrue(bus.updateBoolean("trial", true));
        // These five calls have no result checked, so only their relay requests and the stored
        // session show their effect.
        bus.sendSessionEvents(Collections.singletonList(new SessionEvent("signup")));
        bus.setSessionToken("token-1");
        bus.setTyping("chatbox", true);
        bus.sendCompose("hi");
        bus.setIdentity(SessionData.State.Identity.PHONE);

        assertEquals("Jane", ChatHarness.request("session:set_nickname").get("nickname").getAsString());
        assertEquals("jane@example.com", ChatHarness.request("session:set_email").get("email").getAsString());
        assertEquals("+33600000000", ChatHarness.request("session:set_phone").get("phone").getAsString());
        assertEquals("vip", ChatHarness.request("session:set_segments").getAsJsonArray("segments").get(0).getAsString());
        assertEquals("Acme", ChatHarness.request("session:set_company").getAsJsonObject("company").get("name").getAsString());
        assertEquals("https://shop.example/cart", ChatHarness.request("session:set_website_url").get("url").getAsString());
        assertEquals(42, ChatHarness.request("session:set_data").getAsJsonObject("data").get("age").getAsInt());
        assertEquals("pro", ChatHarness.request("session:set_data").getAsJsonObject("data").get("plan").getAsString());
        assertTrue(ChatHarness.request("session:set_data").getAsJsonObject("data").get("trial").getAsBoolean());
        assertEquals("signup", ChatHarness.request("session:push_events").getAsJsonArray("events").get(0)
                .getAsJsonObject().get("name").getAsString());
        assertEquals("token-1", ChatHarness.request("session:set_token").get("token").getAsString());
        // setTyping with true is expected to send action 'start'. sendCompose('hi') is expected to
        // send both a compose 'start' and a compose:text carrying the excerpt.
        assertEquals("start", ChatHarness.request("session:set_typing").get("action").getAsString());
        assertEquals("start", ChatHarness.request("message:compose:send").get("type").getAsString());
        assertEquals("hi", ChatHarness.request("message:compose:text").get("excerpt").getAsString());

        // Serialising the stored session through the same Gson checks that each setter also
        // changed the local copy. This includes the company URL and the PHONE identity written as
        // 'phone'.
        JsonObject stored = GsonProvider.getGson().toJsonTree(
                ChatSession.getInstance().getSessionEvent().getSession()).getAsJsonObject();
        assertEquals("Jane", stored.get("nickname").getAsString());
        assertEquals("+33600000000", stored.get("phone").getAsString());
        assertEquals("https://acme.example/", stored.getAsJsonObject("company").get("url").getAsString());
        assertEquals("pro", stored.getAsJsonObject("data").get("plan").getAsString());
        assertEquals("phone", stored.getAsJsonObject("state").get("identity").getAsString());
        // setIdentity is expected to push a session:update whose session carries the new state
        // together with the email set earlier.
        JsonObject update = lastSessionUpdate();
        assertEquals("phone", update.getAsJsonObject("state").get("identity").getAsString());
        assertEquals("jane@example.com", update.get("email").getAsString());
    }

    @Test
    public void withoutASessionTheSessionCallsChangeAndSendNothing() throws Exception {
        // The library is configured but no chat is opened, so there is no session. After a 300 ms
        // settle the relay must hold no request at all, and setIdentity must not have created a
        // session.
        ChatHarness.resetLibrary();
        Crisp.configure(RuntimeEnvironment.getApplication(), Stubs.WEBSITE_ID);
        CrispBus bus = CrispBus.getInstance();

        assertFalse(bus.setNickname("Jane"));
        assertFalse(bus.setEmail("jane@example.com"));
        assertFalse(bus.setPhone("+33600000000"));
        assertFalse(bus.setSegments(Collections.singletonList("vip")));
        assertFalse(bus.setCompany(new Company("Acme", null)));
        assertFalse(bus.setWebsiteUrl(new URL("https://shop.example/")));
        // Even empty data is refused without a session.
        assertFalse(bus.updateData(new HashMap<>(), null, null));
        bus.setIdentity(SessionData.State.Identity.EMAIL);

        ChatHarness.settle(300);
        assertTrue(relay.requests().isEmpty());
        assertNull(ChatSession.getInstance().getSessionEvent());
    }

    @Test
    public void callsBeforeTheChatOpensGoOutAfterAJoinAndTheChatLaterLoads() throws Exception {
        ChatHarness.resetLibrary();
        Crisp.configure(RuntimeEnvironment.getApplication(), Stubs.WEBSITE_ID);
        CrispBus.getInstance().setSessionToken("tok-1");
        CrispBus.getInstance().sendSessionEvents(Collections.singletonList(new SessionEvent("login")));
        // Waiting for push_events makes sure the early calls have gone out before the chat is
        // launched.
        ChatHarness.request("session:push_events");

        ChatHarness.shown(ChatHarness.launch());
        // The first four requests must be a join made for the early calls, then the token, then
        // the events in call order, then the launched chat's own join. limit(4) ignores anything
        // after that.
        assertEquals(Arrays.asList("session:join", "session:set_token", "session:push_events", "session:join"),
                relay.requests().stream().map(frame -> frame.get("name").getAsString()).limit(4)
                        .collect(Collectors.toList()));
    }

    @Test
    public void composeSendsItsTextOnlyBeyondOneCharacter() throws Exception {
        ChatHarness.open();
        // Clearing drops the join and whatever opening the chat sent, so the lists checked below
        // hold only compose traffic.
        relay.clearRequests();

        // 'h' (one character) sends a compose start but no excerpt, and '' sends stop. The 200 ms
        // settle gives a late compose:text time to arrive before the test checks there is none.
        CrispBus.getInstance().sendCompose("h");
        CrispBus.getInstance().sendCompose("");

        assertEquals("start", ChatHarness.request("message:compose:send").get("type").getAsString());
        assertEquals("stop", ChatHarness.request("message:compose:send").get("type").getAsString());
        ChatHarness.settle(200);
        assertTrue(relay.requests("message:compose:text").isEmpty());
    }

    /**
     * Drains session:update requests until none arrives within 200 ms. It returns the session
     * object of the latest request that had one, or null if none did; requests without a session
     * key are skipped.
     */
    private JsonObject lastSessionUpdate() throws InterruptedException {
        JsonObject last = null;
        for (JsonObject data; (data = relay.awaitRequest("session:update", 200)) != null; ) {
            if (data.has("session")) {
                last = data.getAsJsonObject("session");
            }
        }
        return last;
    }
}
