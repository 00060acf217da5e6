/*
 * Robolectric tests that run ChatActivity through ChatHarness against the Stubs relay and
 * settings. They check how the chat reacts to network loss, a dropped socket, an ended or dead
 * session and a failed start. Each test begins from Stubs.reset(), and ChatHarness.start() resets
 * the library singletons. A test that starts the chat a second time first closes the earlier
 * activity and resets Stubs again. Waits go through ChatHarness.waitUntil, which keeps running the
 * main looper so the relay's replies arrive. The local idle() drains only what is already queued.
 */
package im.crisp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonParser;

import im.crisp.client.internal.bus.BusStatus;
import im.crisp.client.internal.dialog.ActionSheet;
import im.crisp.client.internal.dialog.OfflineDialog;
import im.crisp.client.internal.dialog.RetryDialog;
import im.crisp.client.internal.image.ChatSession;
import im.crisp.client.stubs.RelayServer;
import im.crisp.client.stubs.Stubs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

/**
 * Connectivity (offline banner, dead-session banner, retry and offline dialogs, debug sheet),
 * and the error paths of opening the chat: a start that fails shows the retry dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    /**
     * Used to date the session's death 2 or 4 minutes back, on either side of the three-minute
     * rule the dead banner needs.
     */
    private static final long MINUTE_MS = 60000;

    private RelayServer relay;
    private ChatHarness chat;

    @Before
    public void setUp() {
        // Reset before each test so ChatHarness.start() launches against default relay and
        // settings, which a test may change before opening.
        Stubs.reset();
        relay = Stubs.relay();
    }

    @Test
    public void showsTheOfflineBannerUntilReconnectedTheDebugSheetAndTheOfflineDialog() {
        chat = ChatHarness.open();
        String session = relay.sessionId();
        // Clears the first join's requests, so the later check of session:join at index 0 sees
        // only the rejoin after reconnecting.
        relay.clearRequests();
        View banner = chat.view(R.id.crisp_banner_offline);
        assertEquals(View.GONE, banner.getVisibility());
        // Losing one network while another stays up keeps the chat online
        ConnectivityManager manager = (ConnectivityManager) chat.activity().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            // The network passed here is a fresh one, not the active network, so the banner check
            // that follows shows the chat ignores its loss.
            callback.onLost(ShadowNetwork.newInstance(99));
        }
        idle();
        assertEquals(View.GONE, banner.getVisibility());

        View debug = chat.view(R.id.crisp_fab_debug);
        // The debug button is forced visible only so it can be clicked. The sheet's message must
        // then contain the joined session id.
        debug.setVisibility(View.VISIBLE);
        debug.performClick();
        idle();
        ActionSheet sheet = dialog(ActionSheet.class);
        assertNotNull(sheet);
        TextView info = sheet.getDialog().findViewById(android.R.id.message);
        assertTrue(info.getText().toString().contains(session));
        sheet.dismiss();

        ChatHarness.setNetwork(false);
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // With the device offline, the relay also drops the socket. Once the network returns, the
        // client must join again with the same session id.
        relay.dropConnections();
        ChatHarness.waitUntil("the socket is down", () -> !BusStatus.isConnected());
        ChatHarness.setNetwork(true);
        ChatHarness.waitUntil("the client joins again", () -> !relay.requests("session:join").isEmpty());
        assertEquals(session, relay.requests("session:join").get(0).get("session_id").getAsString());
        ChatHarness.waitUntil("the offline banner goes", () -> banner.getVisibility() == View.GONE);

        // Ending the session on the relay while connected must bring up the offline dialog.
        relay.endSession();
        ChatHarness.waitUntil("the offline dialog shows", () -> dialog(OfflineDialog.class) != null);
    }

    @Test
    public void deadSessionShowsTheBannerWhoseTapOpensTheChannel() {
        // Dead for 4 minutes with the dead setting on passes the three-minute rule, so the banner
        // shows.
        openWithDeadSession(true, 4 * MINUTE_MS);

        View banner = chat.view(R.id.crisp_banner_status_dead);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        // The tap opens the email channel's target from openWithDeadSession with ACTION_VIEW.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("mailto:support@example.com", intent.getDataString());

        // Joined again to a session that is active now, the banner goes
        relay.setSessionStatus("active", System.currentTimeMillis());
        relay.dropConnections();
        // Waits until the client has noticed the drop before setNetwork(true) fires onAvailable
        // and it joins again with the active status.
        ChatHarness.waitUntil("the client sees the drop", () -> chat.view(R.id.crisp_banner_offline).getVisibility() == View.VISIBLE);
        ChatHarness.setNetwork(true);
        ChatHarness.waitUntil("the dead banner goes", () -> banner.getVisibility() == View.GONE);
    }

    @Test
    public void deadBannerNeedsTheSettingAndThreeMinutesDead() {
        // 2 minutes dead is below the rule, so no banner. The second run has 4 minutes but the
        // setting off, so still no banner.
        openWithDeadSession(true, 2 * MINUTE_MS);
        assertEquals(View.GONE, chat.view(R.id.crisp_banner_status_dead).getVisibility());

        // The first activity is torn down and Stubs reset before the second start, so nothing from
        // the first run leaks into it.
        close();
        Stubs.reset();
        openWithDeadSession(false, 4 * MINUTE_MS);
        assertEquals(View.GONE, chat.view(R.id.crisp_banner_status_dead).getVisibility());
    }

    @Test
    public void startFailuresShowTheRetryDialogAndRetryLoadsOnceTheCauseIsGone() {
        // Each cause gets its own fresh activity and Stubs: a refused prelude, a disabled socket,
        // then no network.
        Stubs.settings().setPreludeRefused(true);
        retryOnceCured(() -> Stubs.settings().setPreludeRefused(false));

        close();
        Stubs.reset();
        Stubs.settings().setSocketDisabled(true);
        retryOnceCured(() -> Stubs.settings().setSocketDisabled(false));

        close();
        Stubs.reset();
        // Turned off before the start, so the start fails. setNetwork(true) in the cure gives back
        // the network saved when it was lost.
        ChatHarness.setNetwork(false);
        retryOnceCured(() -> ChatHarness.setNetwork(true));
    }

    @Test
    public void closeOnTheRetryDialogFinishesTheActivity() {
        Stubs.settings().setPreludeRefused(true);
        chat = ChatHarness.start();
        ChatHarness.waitUntil("the retry dialog shows", () -> dialog(RetryDialog.class) != null);

        // The negative button closes the chat: the activity must finish, and no session may have
        // been joined.
        click(dialog(RetryDialog.class), DialogInterface.BUTTON_NEGATIVE);

        assertTrue(chat.activity().isFinishing());
        assertNull(ChatSession.getInstance().getSessionEvent());
    }

    /**
     * Starts the chat while the cause is on, waits for the retry dialog, removes the cause and
     * retries: the session loads.
     */
    private void retryOnceCured(Runnable cure) {
        chat = ChatHarness.start();
        ChatHarness.waitUntil("the retry dialog shows", () -> dialog(RetryDialog.class) != null);
        assertNull(ChatSession.getInstance().getSessionEvent());
        // The retry dialog takes the loading dialog's place
        assertFalse(chat.isLoading());

        cure.run();
        // The cure runs before the click, so the retried start meets a working setup.
        click(dialog(RetryDialog.class), DialogInterface.BUTTON_POSITIVE);

        // The session counts as loaded only when the session event is set, the loading dialog is
        // gone and the list shows that text.
        ChatHarness.waitUntil("the session loads", () -> ChatSession.getInstance().getSessionEvent() != null
                && !chat.isLoading() && chat.texts().contains("How can we help you?"));
        assertNull(dialog(RetryDialog.class));
        assertFalse(chat.activity().isFinishing());
    }

    private void openWithDeadSession(boolean deadEnabled, long deadForMs) {
        // Settings with the dead flag, no identity fields and two channel items. The relay then
        // reports the session dead since deadForMs ago.
        Stubs.settings().setSettings(Stubs.WEBSITE_ID, JsonParser.parseString("{settings: {color: 'blue', dead: "
                + deadEnabled + ", identity_fields: []}, channel: {items: [{type: 'email', target:"
                + " 'mailto:support@example.com'}, {type: 'phone', target: 'tel:+33123456789'}]}}").getAsJsonObject());
        relay.setSessionStatus("dead", System.currentTimeMillis() - deadForMs);
        chat = ChatHarness.open();
    }

    /**
     * Ends the current activity, as leaving the chat does, before the next start.
     */
    private void close() {
        // Pause, stop and destroy follow the lifecycle order, so the activity's teardown runs
        // before the next ChatHarness.start().
        chat.controller().pause().stop().destroy();
    }

    private <T extends DialogFragment> T dialog(Class<T> type) {
        // Only a fragment whose dialog exists and is showing counts, so a dismissed dialog reads
        // as null.
        for (Fragment fragment : chat.activity().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static void click(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        idle();
    }

    private static void idle() {
        // Runs only what is queued on the main looper now and does not wait for the relay threads,
        // unlike ChatHarness.waitUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
