/*
 * Robolectric tests of opening the chat screen against the stub relay and settings server. The
 * first test seeds red settings and one history message, then checks four things: the join request
 * carries the website ID, the welcome text and the history text appear in that order, the welcome
 * bubble takes the red theme colour, and loading has ended. The second test recreates the screen
 * and expects a second join that reuses the first session ID.
 */
package im.crisp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.cardview.widget.CardView;

import com.google.gson.JsonParser;

import im.crisp.client.internal.utils.Theme;
import im.crisp.client.stubs.Stubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Opening the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenChatTest {

    @Test
    public void opensWithTheSettingsThemeTheWelcomeAndTheHistory() throws Exception {
        Stubs.reset();
        Stubs.settings().setSettings(Stubs.WEBSITE_ID, JsonParser.parseString(
                "{settings: {color: 'red', identity_fields: []}}").getAsJsonObject());
        Stubs.relay().addHistory(JsonParser.parseString(
                "{type: 'text', content: 'Hello from before', timestamp: 1000}").getAsJsonObject());

        ChatHarness chat = ChatHarness.open();

        assertEquals(Stubs.WEBSITE_ID, Stubs.relay().awaitRequest("session:join", 1000).get("website_id").getAsString());
        chat.assertTexts("How can we help you?", "Hello from before");
        CardView welcome = chat.row("How can we help you?").findViewById(R.id.crisp_message_content);
        assertEquals(Theme.ThemeColor.RED.getRegular(), welcome.getCardBackgroundColor().getDefaultColor());
        assertFalse(chat.isLoading());
    }

    @Test
    public void aRecreatedScreenJoinsTheSameSessionAgain() {
        Stubs.reset();
        ChatHarness chat = ChatHarness.open();
        String session = Stubs.relay().sessionId();

        chat.controller().recreate();

        // The check below reads join index 1, the join from the recreated screen, so the wait
        // needs both the loading dialog gone and exactly two joins recorded.
        ChatHarness.waitUntil("the loading dialog goes", () -> !chat.isLoading()
                && Stubs.relay().requests("session:join").size() == 2);
        assertEquals(session, Stubs.relay().requests("session:join").get(1).get("session_id").getAsString());
        chat.assertTexts("How can we help you?");
    }
}
