/*
 * Robolectric tests of form-style chat messages: field messages keep a draft and submit once,
 * pickers lock after a choice, and the identity prompt and its alerts gather an email or phone
 * number. Tests send messages from the stub relay or seed history, act on the rendered rows, and
 * check the requests that reach the relay and the state held in ChatSession. setSettings must run
 * before ChatHarness.open, since the stub serves those website settings to the chat that opens.
 * Rows are found by the views they hold; after anything redraws the list, the row is looked up
 * again rather than reused. Two tests call the validators and the prompt factory directly.
 */
package im.crisp.client;

import static im.crisp.client.ChatHarness.settle;
import static im.crisp.client.ChatHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import im.crisp.client.internal.content.FieldContent;
import im.crisp.client.internal.content.IdentityContent;
import im.crisp.client.internal.data.Message;
import im.crisp.client.internal.data.SessionData;
import im.crisp.client.internal.event.LoadEvent;
import im.crisp.client.internal.image.ChatSession;
import im.crisp.client.internal.model.MessageActions.IdentityFieldType;
import im.crisp.client.internal.utils.DurationFormat;
import im.crisp.client.stubs.RelayServer;
import im.crisp.client.stubs.Stubs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Field messages, picker messages and the identity prompt with its alerts.
 */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    /**
     * Id the identity prompt message carries, as the creation-rules test asserts; used to check
     * the prompt is still in the session.
     */
    private static final long PROMPT_ID = -10002L;

    private RelayServer relay;

    @Before
    public void setUp() {
        Stubs.reset();
        relay = Stubs.relay();
    }

    @Test
    public void fieldKeepsItsDraftAndSubmitsOnce() throws Exception {
        ChatHarness chat = ChatHarness.open();
        // The returned id is the fingerprint the later update must name.
        long id = relay.sayMessage(json("{type: 'field', content: {text: 'Your order number?',"
                + " placeholder: 'Order', value: null}}"));
        View row = awaitRow(chat, R.id.crisp_text_field_message);
        EditText input = row.findViewById(R.id.crisp_text_field_message);
        assertEquals("Your order number?", text(row, R.id.crisp_text_message));
        assertEquals("Order", input.getHint().toString());
        // Watcher count before the rebind, compared after it to show the draft watcher is not
        // added twice.
        int watchers = shadowOf(input).getWatchers().size();

        input.setText("A-12");
        relay.say("Take your time");
        // An incoming message redraws the list, so the field row and its input are fetched again
        // below.
        chat.assertTexts("How can we help you?", "Take your time");
        row = rowWith(chat, R.id.crisp_text_field_message);
        input = row.findViewById(R.id.crisp_text_field_message);
        assertEquals("A-12", input.getText().toString());
        // A rebind keeps one draft watcher on the field
        assertEquals(watchers, shadowOf(input).getWatchers().size());
        // The draft is also stored on the message content in ChatSession, yet typing alone sends
        // no update.
        assertEquals("A-12", ((FieldContent) ChatSession.getInstance().getMessage(id).getContent()).getInput());
        assertTrue(relay.requests("message:update").isEmpty());

        row.findViewById(R.id.crisp_button_field_message).performClick();
        JsonObject update = relay.awaitRequest("message:update", 5000);
        assertEquals(id, update.get("fingerprint").getAsLong());
        assertEquals("A-12", update.getAsJsonObject("content").get("value").getAsString());
        // Once submitted, the field is disabled, shows its check mark, hides its button, and only
        // one update went out.
        settle(300);
        row = rowWith(chat, R.id.crisp_text_field_message);
        assertReadOnly(row, "A-12");
        assertEquals(1, relay.requests("message:update").size());

        // The keyboard's done action submits as the button does
        long second = relay.sayMessage(json("{type: 'field', content: {text: 'Your city?', placeholder: 'City'}}"));
        waitUntil("the second field shows", () -> fieldRow(chat, "Your city?") != null);
        EditText city = fieldRow(chat, "Your city?").findViewById(R.id.crisp_text_field_message);
        city.setText("Lyon");
        // Done on the second field must send an update naming that field's id, not the first
        // one's.
        city.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(second, relay.awaitRequest("message:update", 5000).get("fingerprint").getAsLong());
        settle(300);
        assertReadOnly(fieldRow(chat, "Your city?"), "Lyon");
        // Two updates in all: one per field, and none repeated for the first.
        assertEquals(2, relay.requests("message:update").size());
    }

    @Test
    public void pickerChoiceLocksAndSends() throws Exception {
        ChatHarness chat = ChatHarness.open();
        long id = relay.sayMessage(json("{type: 'picker', content: {text: 'Did it help?',"
                + " choices: [{label: 'Yes', selected: false}, {label: 'No', selected: false}]}}"));
        // options() is empty until the picker row shows, so this waits for both choices.
        waitUntil("the picker shows its choices", () -> options(chat).size() == 2);
        assertEquals("Did it help?", text(rowWith(chat, R.id.crisp_picker_message), R.id.crisp_text_message));
        // Triples of label, enabled, checked: both choices are enabled and unchecked at first.
        assertOptions(options(chat), "Yes", true, false, "No", true, false);

        options(chat).get(1).performClick();
        // Picking "No" disables both choices and checks only the one picked.
        assertOptions(options(chat), "Yes", false, false, "No", false, true);
        JsonObject update = relay.awaitRequest("message:update", 5000);
        assertEquals(id, update.get("fingerprint").getAsLong());
        JsonArray choices = update.getAsJsonObject("content").getAsJsonArray("choices");
        // The update reports each choice's selected flag, false for "Yes" and true for "No".
        assertFalse(choices.get(0).getAsJsonObject().get("selected").getAsBoolean());
        assertTrue(choices.get(1).getAsJsonObject().get("selected").getAsBoolean());

        // Shown again once the list redraws, the answered picker stays locked
        relay.say("Thanks");
        chat.assertTexts("How can we help you?", "Thanks");
        assertOptions(options(chat), "Yes", false, false, "No", false, true);
        // Redrawing did not send the answer again.
        assertEquals(1, relay.requests("message:update").size());
    }

    @Test
    public void pickerFromHistoryShowsWhetherItWasAnswered() {
        // Seeded before the chat opens; B is already selected, so both choices must load disabled
        // with B checked.
        relay.addHistory(json("{type: 'picker', content: {text: 'Answered',"
                + " choices: [{label: 'A', selected: false}, {label: 'B', selected: true}]}}"));
        ChatHarness chat = ChatHarness.open();
        waitUntil("the picker shows its choices", () -> options(chat).size() == 2);
        assertOptions(options(chat), "A", false, false, "B", false, true);
    }

    @Test
    public void identityPromptAlertsAndEmail() throws Exception {
        // Prompt not forced, asking for email or phone in that order.
        setSettings("{color: 'blue', force_identify: false, identity_fields: ['email', 'phone']}");
        ChatHarness chat = ChatHarness.open();
        // No prompt and no alert before the user has written.
        assertNull(rowWith(chat, R.id.crisp_pick_identity_message));
        TextView alert = chat.view(R.id.crisp_alert);
        assertEquals(View.GONE, alert.getVisibility());

        sendText(chat, "Hello");
        View prompt = awaitRow(chat, R.id.crisp_pick_identity_message);
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.crisp_pick_identity_message).getVisibility());
        assertEquals(View.GONE, prompt.findViewById(R.id.crisp_ask_identity_message).getVisibility());
        // The choices appear in the order the settings list them.
        List<CheckBox> choices = checkBoxes(prompt.findViewById(R.id.crisp_picker_pick_identity_message));
        assertEquals("Email", choices.get(0).getText().toString());
        assertEquals("Phone", choices.get(1).getText().toString());

        // No operator and no identity: the reply warning, whose tap asks for the email
        relay.setAvailable(false);
        waitUntil("the reply warning shows", () -> alert.getVisibility() == View.VISIBLE);
        // With no operator and no identity, the reply-email warning uses the default string
        // because identification is not forced.
        assertEquals(text(R.string.crisp_chat_chat_alerts_warn_reply_email_default), alert.getText().toString());
        alert.performClick();
        waitUntil("the prompt asks for the email", () -> askTitle(chat).equals("What is your email?"));
        EditText email = rowWith(chat, R.id.crisp_text_field_ask_identity_message).findViewById(R.id.crisp_text_field_ask_identity_message);
        // The asked-for input is typed as an email address.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email.getInputType());

        submitIdentity(chat, "not an email");
        settle(300);
        // An invalid email sends nothing, and the prompt stays in the session under its id.
        assertTrue(relay.requests("session:set_email").isEmpty());
        assertNotNull(ChatSession.getInstance().getMessage(PROMPT_ID));

        submitIdentity(chat, "ann@example.com");
        assertEquals("ann@example.com", relay.awaitRequest("session:set_email", 5000).get("email").getAsString());
        waitUntil("the prompt goes", () -> rowWith(chat, R.id.crisp_pick_identity_message) == null);
        // The accepted email is stored on the session, and the prompt and the warning both go.
        assertEquals("ann@example.com", sessionField("email"));
        waitUntil("the warning goes", () -> alert.getVisibility() == View.GONE);

        // The relay refuses the email: the invalid-email alert, whose tap brings the prompt back
        relay.error("email:invalid_format");
        waitUntil("the invalid email alert shows", () -> alert.getVisibility() == View.VISIBLE);
        assertEquals(text(R.string.crisp_chat_chat_alerts_email_invalid), alert.getText().toString());
        alert.performClick();
        // The new prompt starts on its pick step, in whatever row the list hands it
        prompt = awaitRow(chat, R.id.crisp_pick_identity_message);
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.crisp_pick_identity_message).getVisibility());
        assertEquals(View.GONE, prompt.findViewById(R.id.crisp_ask_identity_message).getVisibility());
    }

    @Test
    public void singlePhoneFieldIsAskedDirectly() throws Exception {
        // A single forced phone field: the warning shows even before the user writes, using the
        // forced phone string.
        setSettings("{color: 'blue', force_identify: true, identity_fields: ['phone']}");
        ChatHarness chat = ChatHarness.open();
        relay.setAvailable(false);
        TextView alert = chat.view(R.id.crisp_alert);
        waitUntil("the reply warning shows", () -> alert.getVisibility() == View.VISIBLE);
        assertEquals(text(R.string.crisp_chat_chat_alerts_warn_reply_phone_force), alert.getText().toString());

        sendText(chat, "Hello");
        // With only one field there is no pick step; the prompt opens on the ask step.
        View prompt = awaitRow(chat, R.id.crisp_ask_identity_message);
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.crisp_ask_identity_message).getVisibility());
        assertEquals("What is your phone number?", askTitle(chat));

        // Two digits fail the phone check, so no set_phone request goes out.
        submitIdentity(chat, "12");
        settle(300);
        assertTrue(relay.requests("session:set_phone").isEmpty());

        submitIdentity(chat, "+33 1 23 45 67 89");
        assertEquals("+33 1 23 45 67 89", relay.awaitRequest("session:set_phone", 5000).get("phone").getAsString());
        waitUntil("the prompt goes", () -> rowWith(chat, R.id.crisp_ask_identity_message) == null);
        assertEquals("+33 1 23 45 67 89", sessionField("phone"));
        waitUntil("the warning goes", () -> alert.getVisibility() == View.GONE);
    }

    @Test
    public void emailAndPhoneValidation() {
        // These cases are the only rules asserted: null or empty is refused, and a missing domain
        // or a space fails.
        assertTrue(DurationFormat.isValidEmail("ann@example.com"));
        assertTrue(DurationFormat.isValidEmail("a.b+c@mail.example.org"));
        assertFalse(DurationFormat.isValidEmail("ann@"));
        assertFalse(DurationFormat.isValidEmail("ann example.com"));
        assertFalse(DurationFormat.isValidEmail(""));
        assertFalse(DurationFormat.isValidEmail(null));

        assertTrue(DurationFormat.isValidPhone("+33123456789"));
        assertTrue(DurationFormat.isValidPhone("01 23 45 67"));
        // Six digits pass and five fail; spaces and a leading plus are allowed.
        assertTrue(DurationFormat.isValidPhone("123456"));
        assertFalse(DurationFormat.isValidPhone("12345"));
        assertFalse(DurationFormat.isValidPhone("call me"));
        assertFalse(DurationFormat.isValidPhone(""));
        assertFalse(DurationFormat.isValidPhone(null));
    }

    @Test
    public void identityPromptCreationRules() {
        ChatHarness.open();
        ChatSession session = ChatSession.getInstance();
        List<IdentityFieldType> fields = session.getReadyEvent().settings.getIdentityFields();
        LoadEvent loadEvent = session.getSessionEvent();

        // The test edits this settings list in place, and with it empty neither factory builds a
        // prompt.
        fields.clear();
        assertNull(Message.createIdentityPrompt(new Date()));
        assertNull(Message.createIdentityPromptAt(new Date(), true));

        fields.add(IdentityFieldType.PHONE);
        fields.add(IdentityFieldType.EMAIL);
        Message prompt = Message.createIdentityPrompt(new Date());
        assertEquals(PROMPT_ID, prompt.getId());
        List<String> types = new ArrayList<>();
        for (IdentityContent.IdentityOption option : ((IdentityContent) prompt.getContent()).getOptions()) {
            types.add(option.getType() + ":" + option.getLabel());
        }
        // The options follow the list order, here phone before email, each paired with its label.
        assertEquals(List.of("phone:Phone", "email:Email"), types);

        loadEvent.setPhone("+33123456789");
        // Once a phone is known, the plain factory returns null, but the one passed true still
        // builds a prompt.
        assertNull(Message.createIdentityPrompt(new Date()));
        assertNotNull(Message.createIdentityPromptAt(new Date(), true));
        loadEvent.setPhone(null);
        loadEvent.getSession().setIdentity(SessionData.State.Identity.PROVIDED_OR_NOT_REQUIRED);
        // An identity state of provided or not required stops the prompt; undecided allows it
        // again.
        assertNull(Message.createIdentityPrompt(new Date()));
        loadEvent.getSession().setIdentity(SessionData.State.Identity.UNDECIDED);
        assertNotNull(Message.createIdentityPrompt(new Date()));
    }

    private static JsonObject json(String text) {
        // Lenient Gson parsing lets the test JSON use single quotes and unquoted keys.
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static void setSettings(String settings) {
        // Outer settings body with empty identity, channel and operator parts; the given settings
        // go under "settings".
        JsonObject json = json("{identity: {required: []}, channel: {items: []}, operators: []}");
        json.add("settings", json(settings));
        Stubs.settings().setSettings(Stubs.WEBSITE_ID, json);
    }

    private static String text(int resource) {
        return RuntimeEnvironment.getApplication().getString(resource);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The first message row holding a view of that id, or null.
     */
    private static View rowWith(ChatHarness chat, int id) {
        // Searches the rows in list order and returns the first holding that id.
        for (View row : chat.rows()) {
            if (row.findViewById(id) != null) {
                return row;
            }
        }
        return null;
    }

    private static View awaitRow(ChatHarness chat, int id) {
        // The wait names the view's resource entry; the row is fetched again after the wait
        // because the condition keeps no reference.
        waitUntil("a row with " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id),
                () -> rowWith(chat, id) != null);
        return rowWith(chat, id);
    }

    private static View fieldRow(ChatHarness chat, String title) {
        for (View row : chat.rows()) {
            // A field row matches only if its title text equals the given title.
            if (row.findViewById(R.id.crisp_text_field_message) != null && title.equals(text(row, R.id.crisp_text_message))) {
                return row;
            }
        }
        return null;
    }

    private static void assertReadOnly(View row, String value) {
        EditText input = row.findViewById(R.id.crisp_text_field_message);
        assertEquals(value, input.getText().toString());
        assertFalse(input.isEnabled());
        // Read-only means the value kept, the input disabled, the check mark shown and the submit
        // button hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.crisp_check_field_message).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.crisp_button_field_message).getVisibility());
    }

    private static List<CheckBox> checkBoxes(RecyclerView list) {
        List<CheckBox> boxes = new ArrayList<>();
        // Only children currently laid out are returned, each cast to CheckBox.
        for (int i = 0; i < list.getChildCount(); i++) {
            boxes.add((CheckBox) list.getChildAt(i));
        }
        return boxes;
    }

    private static List<CheckBox> options(ChatHarness chat) {
        View row = rowWith(chat, R.id.crisp_picker_message);
        // Empty while no picker row exists, so size checks can be polled safely.
        return row == null ? new ArrayList<>() : checkBoxes(row.findViewById(R.id.crisp_picker_message));
    }

    /**
     * Label, enabled and checked of each of two options.
     */
    private static void assertOptions(List<CheckBox> options, Object... expected) {
        // Flattens each option to label, enabled, checked, so the expected varargs must list them
        // in that order.
        List<Object> actual = new ArrayList<>();
        for (CheckBox option : options) {
            actual.add(option.getText().toString());
            actual.add(option.isEnabled());
            actual.add(option.isChecked());
        }
        assertEquals(List.of(expected), actual);
    }

    private static void sendText(ChatHarness chat, String text) throws InterruptedException {
        EditText compose = chat.view(R.id.crisp_field_compose);
        compose.setText(text);
        chat.view(R.id.crisp_button_send).performClick();
        // Waits up to 5000 ms for the send request to reach the relay.
        assertNotNull(Stubs.relay().awaitRequest("message:send", 5000));
    }

    private static String askTitle(ChatHarness chat) {
        View row = rowWith(chat, R.id.crisp_title_ask_identity_message);
        // Empty when no ask row exists, so the wait's equals check never meets null.
        return row == null ? "" : text(row, R.id.crisp_title_ask_identity_message);
    }

    private static void submitIdentity(ChatHarness chat, String value) {
        View row = rowWith(chat, R.id.crisp_text_field_ask_identity_message);
        ((EditText) row.findViewById(R.id.crisp_text_field_ask_identity_message)).setText(value);
        row.findViewById(R.id.crisp_button_field_ask_identity_message).performClick();
    }

    private static Object sessionField(String name) {
        // Reads the SessionData field of that name from the current session through the harness.
        return ChatHarness.get(SessionData.class, name, ChatSession.getInstance().getSessionEvent().getSession());
    }
}
