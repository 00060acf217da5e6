package im.crisp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import im.crisp.client.internal.bus.BusStatus;
import im.crisp.client.internal.bus.Connection;
import im.crisp.client.internal.bus.CrispBus;
import im.crisp.client.internal.dialog.DeadDialog;
import im.crisp.client.internal.image.ChatSession;
import im.crisp.client.internal.image.ImageCache;
import im.crisp.client.internal.network.NetworkUtils;
import im.crisp.client.internal.utils.AudioPlayer;
import im.crisp.client.stubs.Stubs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

/**
 * Runs the chat as a host app does, against the stand-ins: a fresh library state for each test,
 * then ChatActivity.
 */
public final class ChatHarness {

    /**
     * Each waitUntil fails after 10 s.
     */
    private static final long TIMEOUT_MS = 10000;

    /**
     * Static, because the shadow forgets the network once the active one is cleared, and a later
     * "on" call has to give it back.
     */
    private static NetworkInfo lostNetwork;

    private ActivityController<ChatActivity> controller;

    /**
     * Resets the library, configures it and starts ChatActivity against the stand-ins as the
     * test set them (Stubs.reset() before each test), without waiting for the session.
     */
    public static ChatHarness start() {
        // The library is reset before configure, so configure builds new singletons instead of
        // reusing those of the previous test.
        resetLibrary();
        Crisp.configure(RuntimeEnvironment.getApplication(), Stubs.WEBSITE_ID);
        return launch();
    }

    /**
     * Starts ChatActivity on the library as it stands, as a host app does after its own calls.
     */
    static ChatHarness launch() {
        ChatHarness chat = new ChatHarness();
        // setup() runs create, start, postCreate, resume and visible, so the activity is on screen
        // when this returns.
        chat.controller = Robolectric.buildActivity(ChatActivity.class).setup();
        return chat;
    }

    /**
     * Starts ChatActivity and waits until the session is joined and shown.
     */
    public static ChatHarness open() {
        return shown(start());
    }

    /**
     * Waits until the started chat's session is joined and shown.
     */
    static ChatHarness shown(ChatHarness chat) {
        // All three must hold: the session event can arrive before the loading dialog goes or
        // before the rows are bound.
        waitUntil("the session shows", () -> ChatSession.getInstance().getSessionEvent() != null
                && !chat.isLoading() && chat.texts().size() > 0);
        return chat;
    }

    public ChatActivity activity() {
        return controller.get();
    }

    public ActivityController<ChatActivity> controller() {
        return controller;
    }

    public <T extends View> T view(int id) {
        T view = activity().findViewById(id);
        if (view == null) {
            fail("no view " + activity().getResources().getResourceEntryName(id));
        }
        return view;
    }

    /**
     * Whether the loading dialog is still up.
     */
    public boolean isLoading() {
        // Any DeadDialog fragment in the manager counts, whether or not it is showing.
        for (Fragment fragment : activity().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeadDialog) {
                return true;
            }
        }
        return false;
    }

    /**
     * The message rows the list shows, laid out.
     */
    public List<View> rows() {
        RecyclerView list = view(R.id.crisp_fragment_messages);
        // Measured and laid out by hand at 1080 x 100000 px so the RecyclerView attaches every
        // row, not only those a real screen would fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * The texts of the text message rows, in list order.
     */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View row : rows()) {
            TextView text = row.findViewById(R.id.crisp_text_message);
            // A row with crisp_text_message counts only if it also holds
            // crisp_title_preview_message.
            if (text != null && row.findViewById(R.id.crisp_title_preview_message) != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Waits until the text rows show exactly these texts, in this order.
     */
    public void assertTexts(String... expected) {
        List<String> wanted = Arrays.asList(expected);
        try {
            // On timeout, assertEquals reports both the expected and the actual lists, which the
            // waitUntil message lacks.
            waitUntil("the list shows " + wanted, () -> texts().equals(wanted));
        } catch (AssertionError e) {
            assertEquals(wanted, texts());
        }
    }

    /**
     * The row showing the given text.
     */
    public View row(String text) {
        for (View row : rows()) {
            TextView view = row.findViewById(R.id.crisp_text_message);
            if (view != null && text.equals(view.getText().toString())) {
                return row;
            }
        }
        // fail throws, so the return below is never reached; it is there because the method must
        // return a value.
        fail("no row shows " + text);
        return null;
    }

    /**
     * Runs the main looper until the condition holds, letting the stand-ins' threads answer.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            // idle() runs only what is already queued. The sleep lets background threads post
            // more, which the next pass then runs.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked after each idle pass and before the deadline, so an answer
            // that comes in the last pass still counts.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The next request of that name the relay gets, running the main looper meanwhile.
     */
    public static JsonObject request(String name) {
        // A one-element array lets the lambda hand the request out, since captured locals must be
        // effectively final.
        JsonObject[] sent = new JsonObject[1];
        waitUntil("the relay gets " + name, () -> {
            try {
                // Asked with a wait of 0 on each pass, so the main looper is idled between tries.
                sent[0] = Stubs.relay().awaitRequest(name, 0);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return sent[0] != null;
        });
        return sent[0];
    }

    /**
     * Lets the main looper and the stand-ins run for a while (to see that nothing happens).
     */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Turns the device's network off or on, as the connectivity callbacks report it. The
     * connectivity shadow forgets its networks once the active one is cleared, so the one that was
     * active is given back.
     */
    public static void setNetwork(boolean available) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Taken before the shadow changes; the same network object goes to every callback.
        android.net.Network network = manager.getActiveNetwork();
        // The network info is saved only when going off. A second "off" call finds nothing active
        // and keeps the saved info.
        if (!available && manager.getActiveNetworkInfo() != null) {
            lostNetwork = manager.getActiveNetworkInfo();
        }
        // Turning on with nothing saved leaves the shadow as it is and only fires the callbacks.
        if (!available || lostNetwork != null) {
            shadowOf(manager).setDefaultNetworkActive(available);
            shadowOf(manager).setActiveNetworkInfo(available ? lostNetwork : null);
        }
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            if (available) {
                callback.onAvailable(network);
            } else {
                callback.onLost(network);
            }
        }
    }

    /**
     * Drops the library's singletons so that each test starts from a new library, as a new app
     * process would.
     */
    static void resetLibrary() {
        // The bus timer is cancelled before the instance is dropped; a Timer thread keeps running
        // until it is cancelled.
        Object bus = get(CrispBus.class, "instance", null);
        if (bus != null) {
            ((Timer) get(CrispBus.class, "timer", bus)).cancel();
        }
        set(CrispBus.class, "instance", null);
        set(ChatSession.class, "instance", null);
        set(Connection.class, "instance", null);
        set(ImageCache.class, "instance", null);
        set(AudioPlayer.class, "instance", null);
        ((List<?>) get(NetworkUtils.class, "listeners", null)).clear();
        set(NetworkUtils.class, "networkCallback", null);
        set(NetworkUtils.class, "websiteId", null);
        set(NetworkUtils.class, "lastWebsiteSource", null);
        // setConnected is invoked with a null target, so the flag is static and would otherwise
        // carry over into the next test.
        try {
            Method setConnected = BusStatus.class.getDeclaredMethod("setConnected", boolean.class);
            setConnected.setAccessible(true);
            setConnected.invoke(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads a static field when target is null; a missing field fails the test.
     */
    public static Object get(Class<?> type, String name, Object target) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Writes static fields only, since the value is always set with a null target.
     */
    public static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
