/*
 * Drives the chat screen end to end under Robolectric with native graphics. It starts Stubs,
 * configures Crisp, builds ChatActivity, and then waits for each step's visible effect before
 * taking the next. runUntil alternates short sleeps with draining the main looper, because socket
 * replies arrive on other threads while the connection posts settings and the join to the main
 * thread. list and shows read only the rows the message RecyclerView currently has laid out, so a
 * message counts as shown only once it is bound to an attached row.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.ChatActivity;
import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.stubs.Stubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * The example start: a host app's part, against the stand-ins of the outside servers. It opens
 * the chat, lets the operator greet, sends a message from the compose bar, prints what the list
 * shows and writes a picture of the screen to target/chat-example.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatExample {

    @Test
    public void run() throws Exception {
        Stubs.start();
        // Configure runs before the activity is built, as ChatActivity asks; it also sets the
        // default welcome text from the app's resources.
        Crisp.configure(RuntimeEnvironment.getApplication(), Stubs.WEBSITE_ID);
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out and can be searched and drawn.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)).setup();
        // Waits until the relay side reports a session ID, so the operator's greeting below goes
        // to a joined session.
        runUntil(() -> Stubs.relay().sessionId() != null);

        Stubs.relay().say("Hello! How can I help you today?");
        // The greeting counts only once an attached row's message text equals it exactly.
        runUntil(() -> shows(chat, "Hello! How can I help you today?"));

        EditText field = chat.get().findViewById(R.id.crisp_field_compose);
        field.setText("Hi, I would like to know more.");
        // The click sends what was typed into the compose field; the check below passes once that
        // text is bound to a row.
        chat.get().findViewById(R.id.crisp_button_send).performClick();
        runUntil(() -> shows(chat, "Hi, I would like to know more."));

        // Only rows attached to the RecyclerView are printed, and rows with no message text view
        // are skipped.
        RecyclerView list = list(chat);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.crisp_text_message);
            if (text != null) {
                System.out.println("chat: " + text.getText());
            }
        }

        View screen = chat.get().getWindow().getDecorView();
        // The bitmap has the decor view's size, so the whole window is captured; NATIVE graphics
        // mode makes draw() paint real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target directory must already exist, or opening the stream throws; PNG is lossless,
        // so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/chat-example.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/chat-example.png");
    }

    private static RecyclerView list(ActivityController<ChatActivity> chat) {
        return chat.get().findViewById(R.id.crisp_fragment_messages);
    }

    private static boolean shows(ActivityController<ChatActivity> chat, String text) {
        RecyclerView list = list(chat);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(R.id.crisp_text_message);
            // contentEquals compares against whatever CharSequence the view holds, which need not
            // be a String.
            if (view != null && text.contentEquals(view.getText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the main thread's queue while the stand-ins answer, until the condition holds.
     */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds from now; the condition is checked first, so one that
        // already holds returns without waiting.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the chat did not get there in time");
            }
            // Sleeping lets other threads deliver, and then idle() runs everything queued on the
            // main looper, including posts made meanwhile.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
