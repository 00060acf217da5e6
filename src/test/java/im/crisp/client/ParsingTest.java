/*
 * Tests of reading JSON and loading settings. Relay frames are wrapped as {name, data} and read
 * through the shared Gson into typed events, and settings JSON is read straight into ReadyEvent.
 * Malformed input must fail with the exceptions the adapters throw, and the configured website ID
 * is normalised. SettingsLoader's asynchronous callback is turned into a plain return value
 * through a one-slot queue. The JSON strings use unquoted keys and single quotes, which Gson's
 * fromJson accepts. Each test starts from reset stubs and a freshly configured library, because
 * the website ID and the ChatSession singleton (where the update test stores a message) are shared
 * between calls.
 */
package im.crisp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import im.crisp.client.internal.content.FieldContent;
import im.crisp.client.internal.content.IdentityContent;
import im.crisp.client.internal.data.Message;
import im.crisp.client.internal.data.SessionData;
import im.crisp.client.internal.error.ConfigException;
import im.crisp.client.internal.error.EmptyResponseError;
import im.crisp.client.internal.error.SettingsError;
import im.crisp.client.internal.event.ComposeEvent;
import im.crisp.client.internal.event.FileMessage;
import im.crisp.client.internal.event.LoadEvent;
import im.crisp.client.internal.event.MessageReference;
import im.crisp.client.internal.event.ReadyEvent;
import im.crisp.client.internal.image.ChatSession;
import im.crisp.client.internal.event.TextMessage;
import im.crisp.client.internal.json.GsonProvider;
import im.crisp.client.internal.model.Channel;
import im.crisp.client.internal.model.MessageActions.IdentityFieldType;
import im.crisp.client.internal.model.SessionState;
import im.crisp.client.internal.network.NetworkUtils;
import im.crisp.client.internal.protocol.Event;
import im.crisp.client.internal.settings.SettingsLoader;
import im.crisp.client.stubs.Stubs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reading the relay's and the settings server's JSON, the website ID and the settings load
 * errors.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsingTest {

    /**
     * Used twice: inside the session:joined messages array and alone as a message:received
     * payload. Fingerprint 7 is expected back as the message ID, and a preview with video: true is
     * expected to read as playable.
     */
    private static final String OPERATOR_TEXT = "{fingerprint: 7, from: 'operator', origin: 'chat',"
            + " timestamp: 1000, type: 'text', content: 'Hi', read: false,"
            + " user: {user_id: 'op1', nickname: 'Alice'},"
            + " preview: [{url: 'https://example.com/', title: 'Example', video: true}]}";

    /**
     * Taken from GsonProvider so the tests go through whatever adapters it registers, not through
     * a plain Gson.
     */
    private final Gson gson = GsonProvider.getGson();

    @Before
    public void setUp() {
        Stubs.reset();
        ChatHarness.resetLibrary();
        // Configured after the reset so the settings load uses Stubs.WEBSITE_ID;
        // normalisesTheWebsiteId reconfigures on top of this.
        Crisp.configure(RuntimeEnvironment.getApplication(), Stubs.WEBSITE_ID);
    }

    @Test
    public void readsTheEventsAndSettingsOfTheRelayAndTheSettingsServer() {
        // The asserts below fix these mappings: state.identity false still reads as having an
        // identity, status 'dead' reads as DEAD, users_available false means no reply warning, and
        // the second message (from 'user', type 'field') reads as outgoing with a FieldContent.
        LoadEvent load = (LoadEvent) event("session:joined", "{session_id: 's1', timestamp: 5,"
                + " session: {email: 'a@b.c', state: {identity: false, game: 'default'}},"
                + " messages: [" + OPERATOR_TEXT + ", {fingerprint: 8, from: 'user', timestamp: 2000,"
                + " type: 'field', content: {text: 'Age?', placeholder: 'Years', value: null}}],"
                + " status: {status: 'dead', timestamp: 9}, users_available: false}");
        assertEquals("s1", load.getSessionId());
        assertTrue(load.getSession().hasIdentity());
        assertEquals(SessionState.Status.DEAD, load.getSessionState().getStatus());
        assertFalse(load.needsReplyWarning());
        Message text = load.getMessages().get(0);
        assertEquals("Example", text.getPreview().getTitle());
        assertTrue(text.getPreview().isPlayable());
        assertTrue(text.hasActionSource());
        assertEquals("Years", ((FieldContent) load.getMessages().get(1).getContent()).getPlaceholder());
        assertTrue(load.getMessages().get(1).isOutgoing());

        // message:received is read as a TextMessage. message:sent is read as a FileMessage
        // whatever its type: a picker here and a text below.
        assertEquals(7, ((TextMessage) event("message:received", OPERATOR_TEXT)).getMessage().getId());
        assertEquals(Message.MessageType.PICKER, ((FileMessage) event("message:sent", "{fingerprint: 9,"
                + " from: 'user', timestamp: 1, type: 'picker', content: {text: 'Pick',"
                + " choices: [{label: 'Yes', selected: true}]}}")).getMessage().getType());
        // An explicit null preview reads as none
        assertNull(((TextMessage) event("message:received", "{fingerprint: 10, from: 'operator', timestamp: 1,"
                + " type: 'text', content: 'Hi', preview: null}")).getMessage().getPreview());
        assertNull(((FileMessage) event("message:sent", "{fingerprint: 11, from: 'user', timestamp: 1,"
                + " type: 'text', content: 'Hi', preview: null}")).getMessage().getPreview());
        assertEquals(ComposeEvent.State.STOP, ((ComposeEvent) event("message:compose:received", "{type: 'stop'}")).getState());

        // Settings are read without the name/data wrapper, yet getName is still expected to be
        // 'settings'. force_identify true must make isReplyForced true, and the single 'phone'
        // channel item becomes the channel item.
        ReadyEvent settings = gson.fromJson("{settings: {color: 'green', dead: true, force_identify: true,"
                + " identity_fields: ['email', 'phone']}, identity: {required: ['phone']},"
                + " channel: {items: [{type: 'phone', target: 'tel:1'}]}, operators: [{user_id: 'op1'}]}", ReadyEvent.class);
        assertEquals("settings", settings.getName());
        assertTrue(settings.settings.deadEnabled && settings.settings.isReplyForced());
        assertEquals(2, settings.settings.getIdentityFields().size());
        assertEquals(IdentityFieldType.PHONE, settings.identity.getRequiredFields().get(0));
        assertEquals(Channel.ChannelType.PHONE, settings.channel.getChannelItem().getType());
        assertEquals("op1", settings.getOperators().get(0).getUserId());
    }

    @Test
    public void refusesBadInputAsTheAdaptersSay() {
        JsonParseException unknownType = assertThrows(JsonParseException.class,
                () -> gson.fromJson("{fingerprint: 1, type: 'sticker', content: {}}", Message.class));
        // An unknown message type must fail, and the error must list the accepted types in exactly
        // this order.
        assertTrue(unknownType.getMessage().contains("expected one of [text, file, animation, audio, picker, field]"));
        // Identity refuses a boolean or a number, and GameStatus refuses an unknown word.
        assertThrows(JsonParseException.class, () -> gson.fromJson("true", SessionData.State.Identity.class));
        assertThrows(JsonParseException.class, () -> gson.fromJson("3", SessionData.State.Identity.class));
        assertThrows(JsonParseException.class, () -> gson.fromJson("'sometimes'", SessionData.State.GameStatus.class));
        // Content of the wrong shape for a known type is not an error: the whole message reads as
        // null. A message without a fingerprint fails, but only some RuntimeException is required.
        assertNull(gson.fromJson("{fingerprint: 1, type: 'text', content: {text: 'not a string'}}", Message.class));
        assertThrows(RuntimeException.class, () -> gson.fromJson("{type: 'text', content: 'Hi'}", Message.class));
        // An event name like session:left is expected to throw rather than give null.
        assertThrows(JsonParseException.class, () -> event("session:left", "{}"));

        // message:updated looks up its fingerprint among the messages ChatSession holds. With none
        // stored the lookup fails, and the reason is in the cause, not in the outer message.
        JsonParseException unknownMessage = assertThrows(JsonParseException.class,
                () -> event("message:updated", "{fingerprint: 42, content: 'Hi'}"));
        assertEquals("message with fingerprint 42 not found", unknownMessage.getCause().getMessage());
        // Once a message built from IdentityContent is stored, the update finds it. Its untyped
        // content is then read as IdentityContent, the stored message's kind, so the new choice
        // 'No' is readable.
        Message stored = Message.fromContent(new IdentityContent("Pick", new ArrayList<>()));
        ChatSession.getInstance().addMessage(stored);
        MessageReference reference = (MessageReference) event("message:updated", "{fingerprint: "
                + stored.getId() + ", content: {text: 'Pick', choices: [{label: 'No', selected: true}]}}");
        assertEquals("No", ((IdentityContent) reference.getContent()).getChoices().get(0).getLabel());
    }

    @Test
    public void normalisesTheWebsiteId() throws Exception {
        // Worked example: 'team/website-1?lang=fr#top' keeps only the last path segment before the
        // query and fragment, giving 'website-1'. A plain ID is kept as is. '?lang=fr' leaves
        // nothing, and the error surfaces only when getWebsiteId is called, not at configure.
        Crisp.configure(RuntimeEnvironment.getApplication(), "team/website-1?lang=fr#top");
        assertEquals("website-1", NetworkUtils.getWebsiteId());
        Crisp.configure(RuntimeEnvironment.getApplication(), "website-2");
        assertEquals("website-2", NetworkUtils.getWebsiteId());
        Crisp.configure(RuntimeEnvironment.getApplication(), "?lang=fr");
        assertThrows(ConfigException.class, NetworkUtils::getWebsiteId);
    }

    @Test
    public void settingsLoadReportsItsErrors() throws Exception {
        // The default stub settings load successfully, carrying the configured website ID and the
        // relay stub's URL as the socket URL.
        ReadyEvent settings = (ReadyEvent) load();
        assertEquals(Stubs.WEBSITE_ID, settings.getWebsiteId());
        assertEquals(Stubs.relay().url(), settings.getSocketUrl().toString());

        // A refused prelude and a disabled socket must both surface as SettingsError 'Socket
        // disabled'. Each flag is switched back off before the next is set, so each load has only
        // one fault.
        Stubs.settings().setPreludeRefused(true);
        assertEquals("Socket disabled", ((SettingsError) load()).getMessage());
        Stubs.settings().setPreludeRefused(false);
        Stubs.settings().setSocketDisabled(true);
        assertEquals("Socket disabled", ((SettingsError) load()).getMessage());
        Stubs.settings().setSocketDisabled(false);
        Stubs.settings().setSettingsEmpty(true);
        assertTrue(load() instanceof EmptyResponseError);
    }

    /**
     * Inserts data unescaped into the frame, so data must itself be JSON and name must hold no
     * single quote.
     */
    private Event event(String name, String data) {
        return gson.fromJson("{name: '" + name + "', data: " + data + "}", Event.class);
    }

    /**
     * Whichever callback runs puts its argument in the one-slot queue. poll waits up to five
     * seconds and returns null on timeout, which makes the callers' casts, calls or instanceof
     * checks fail.
     */
    private static Object load() throws InterruptedException {
        BlockingQueue<Object> result = new ArrayBlockingQueue<>(1);
        SettingsLoader.load(new SettingsLoader.Callback() {
            @Override
            public void onSuccess(ReadyEvent settings) {
                result.add(settings);
            }

            @Override
            public void onError(Throwable err) {
                result.add(err);
            }
        });
        return result.poll(5, TimeUnit.SECONDS);
    }
}
