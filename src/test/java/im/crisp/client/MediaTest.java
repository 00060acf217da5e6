/*
 * Robolectric tests, in native graphics mode so that drawables really draw and pixels can be read,
 * of the media selection panel with its smiley and GIF tabs, and of animation messages. Setup
 * resets the stubs, stores two GIFs on the bucket stub and lists them as animations on the relay
 * stub before opening the chat. Tests open the panel with the compose smiley button, click into
 * recycler views laid out at a fixed size, and then inspect the message list. Playback is checked
 * by sampling the drawn frame of an animation row until two different colours have shown. Bucket
 * request counts tell a download from a cache read.
 */
package im.crisp.client;

import static im.crisp.client.ChatHarness.settle;
import static im.crisp.client.ChatHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import im.crisp.client.internal.image.ChatSession;
import im.crisp.client.internal.ui.ChatFragment;
import im.crisp.client.internal.ui.MediaSelectionFragment;
import im.crisp.client.internal.utils.CroppedBitmapDrawable;
import im.crisp.client.internal.utils.DensityUtils;
import im.crisp.client.internal.utils.Smiley;
import im.crisp.client.stubs.BucketServer;
import im.crisp.client.stubs.RelayServer;
import im.crisp.client.stubs.Stubs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Smileys and GIFs in media selection, and animation messages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {

    private ChatHarness chat;
    private RelayServer relay;
    private BucketServer bucket;

    @Before
    public void setUp() {
        Stubs.reset();
        relay = Stubs.relay();
        bucket = Stubs.bucket();
        bucket.put("cat.gif", BucketServer.gif(60, 40, 3, 100), "image/gif");
        bucket.put("dog.gif", BucketServer.gif(60, 40, 2, 100), "image/gif");
        // The animation list is set before ChatHarness.open so that the relay stub already has it
        // when the chat starts.
        relay.setAnimations(JsonParser.parseString("[{name: 'Happy cat', url: '" + bucket.fileUrl("cat.gif")
                + "'}, {name: 'Sad dog', url: '" + bucket.fileUrl("dog.gif") + "'}]").getAsJsonArray());
        chat = ChatHarness.open();
    }

    @Test
    public void smileysOpenFromComposeInsertAndRenderInMessages() {
        openMedia();
        RecyclerView grid = laidOut(R.id.crisp_recycler_smileys);
        // The grid's adapter holds one item per entry of Smiley.getList.
        assertEquals(Smiley.getList().size(), grid.getAdapter().getItemCount());
        int spacing = (int) DensityUtils.dpToPx(10);
        View first = grid.getChildAt(0);
        assertEquals(grid.getPaddingTop(), first.getTop());
        // Child 7 sharing the first row's top while child 8 starts at the first column's left
        // means the grid has eight columns, with 10 dp between cells both across and down.
        assertEquals(first.getTop(), grid.getChildAt(7).getTop());
        assertEquals(spacing, grid.getChildAt(1).getLeft() - first.getRight());
        assertEquals(first.getLeft(), grid.getChildAt(8).getLeft());
        assertEquals(spacing, grid.getChildAt(8).getTop() - first.getBottom());

        // Child 2 is expected to insert Smiley.WINK's code and to close the panel.
        grid.getChildAt(2).findViewById(R.id.crisp_image_smiley).performClick();
        waitUntil("the smiley closes media selection", () -> !mediaShown());
        assertEquals(Smiley.WINK.getCode(), this.<EditText>view(R.id.crisp_field_compose).getText().toString());

        openMedia();
        chat.view(R.id.crisp_background_media_selection).performClick();
        waitUntil("the background closes media selection", () -> !mediaShown());

        EditText field = view(R.id.crisp_field_compose);
        field.setText("Thanks");
        // The cursor is moved to the end so that each smiley is inserted after the text; the
        // expected result shows each code preceded by a space.
        field.setSelection(field.length());
        for (Smiley smiley : Arrays.asList(Smiley.WINK, Smiley.LOVE)) {
            openMedia();
            // Smiley.ordinal is used as the child index, so the grid must list smileys in enum
            // order, as the click on child 2 above relies on too.
            laidOut(R.id.crisp_recycler_smileys).getChildAt(smiley.ordinal()).findViewById(R.id.crisp_image_smiley).performClick();
            waitUntil("the smiley closes media selection", () -> !mediaShown());
        }
        assertEquals("Thanks ;) <3", field.getText().toString());
        chat.view(R.id.crisp_button_send).performClick();

        // Codes must turn into emoji in plain text, in a field message and in a picker's text and
        // choice label, while the colon-slash inside the URL stays as it is.
        relay.say("Hello :) from http://example.com/a:/b");
        relay.sayMessage(JsonParser.parseString("{type: 'field', content: {text: 'Your name? :D',"
                + " placeholder: 'Name', value: null}}").getAsJsonObject());
        relay.sayMessage(JsonParser.parseString("{type: 'picker', content: {text: 'Happy? (y)',"
                + " choices: [{label: 'Yes <3', selected: false}]}}").getAsJsonObject());
        // findText matches the whole text exactly, so each of these views must be converted
        // throughout.
        waitUntil("the codes render as smileys", () -> findText("Thanks \uD83D\uDE09 \u2764\uFE0F") != null
                && findText("Hello \uD83D\uDE42 from http://example.com/a:/b") != null
                && findText("Your name? \uD83D\uDE04") != null && findText("Happy? \uD83D\uDC4D") != null
                && findText("Yes \u2764\uFE0F") != null);
    }

    @Test
    public void gifsAreListedSearchedPickedAndPlayed() {
        openMedia();
        chat.view(R.id.crisp_checkbox_gifs).performClick();
        // Switching to the GIF tab requests the animation list with an empty query; typing in the
        // search field requests it again with the typed text.
        assertEquals("", ChatHarness.request("media:animation:list").get("query").getAsString());
        // gifCells is re-read on each poll, since cells can be created or rebound as results
        // arrive.
        waitUntil("both animations show", () -> gifCells().size() == 2 && gifCells().stream()
                .allMatch(cell -> cell.getDrawable() != null));

        this.<EditText>view(R.id.crisp_field_gifs_search).setText("cat");
        assertEquals("cat", ChatHarness.request("media:animation:list").get("query").getAsString());
        waitUntil("the search narrows the list", () -> gifCells().size() == 1);
        gifCells().get(0).performClick();
        waitUntil("the pick closes media selection", () -> !mediaShown());

        // Picking a GIF sends an animation message carrying the picked file's URL; its fingerprint
        // is used to wait until ChatSession no longer holds it as pending.
        JsonObject sent = ChatHarness.request("message:send");
        assertEquals("animation", sent.get("type").getAsString());
        assertEquals(bucket.fileUrl("cat.gif"), sent.getAsJsonObject("content").get("url").getAsString());
        long fingerprint = sent.get("fingerprint").getAsLong();
        waitUntil("the relay confirms it", () -> !ChatSession.getInstance().isPending(fingerprint));
        assertEquals(2, playedColours(0).size());
        // One request in total means the cell's download also served the message row's playback.
        assertEquals(1, bucket.requestCount("cat.gif"));
    }

    @Test
    public void mediaSelectionSwitchesTabsAndStartsOverOnSmileys() {
        openMedia();
        // The panel opens on the smiley tab, and clicking the checked tab's box switches back.
        assertTabs(true);
        chat.view(R.id.crisp_checkbox_gifs).performClick();
        assertTabs(false);
        chat.view(R.id.crisp_checkbox_smileys).performClick();
        assertTabs(true);

        chat.view(R.id.crisp_checkbox_gifs).performClick();
        // Closing the panel with the GIF tab selected and opening it again must start on smileys.
        chat.view(R.id.crisp_button_smileys).performClick();
        waitUntil("the compose button closes media selection again", () -> !mediaShown());
        openMedia();
        assertTabs(true);

        // Recreated with media selection open, the screen keeps one media selection
        chat.controller().recreate();
        waitUntil("media selection shows again", this::mediaShown);
        ChatFragment screen = (ChatFragment) chat.activity().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof ChatFragment).findFirst().get();
        assertEquals(1, screen.getChildFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof MediaSelectionFragment).count());
    }

    @Test
    public void gifsAreReadFromTheCacheAndDownloadedWhenMissing() throws IOException {
        // late.gif is not on the bucket yet, so its fetch fails once and the row is left without a
        // decoded frame.
        String missing = bucket.fileUrl("late.gif");
        sayAnimation(missing);
        waitUntil("the missing GIF is asked for", () -> bucket.requestCount("late.gif") == 1);
        settle(300);
        assertFalse(frame(0) instanceof CroppedBitmapDrawable);

        // Stored only now; the first message's failed fetch must not stop a later message with
        // this URL from downloading it.
        bucket.put("late.gif", BucketServer.gif(60, 40, 5, 100), "image/gif");
        sayAnimation(bucket.fileUrl("dog.gif"));
        assertEquals(2, playedColours(1).size());
        sayAnimation(bucket.fileUrl("dog.gif"));
        assertEquals(2, playedColours(2).size());
        // The second dog message plays from the cache: the file is fetched once.
        assertEquals(1, bucket.requestCount("dog.gif"));

        sayAnimation(missing);
        assertEquals(2, playedColours(3).size());

        // A still GIF, whose frame has no delay, shows its frame
        ByteArrayOutputStream still = new ByteArrayOutputStream();
        // ImageIO writes a single-frame GIF, which must show its frame instead of being treated as
        // an animation.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "gif", still);
        bucket.put("still.gif", still.toByteArray(), "image/gif");
        sayAnimation(bucket.fileUrl("still.gif"));
        waitUntil("the still GIF shows", () -> frame(4) instanceof CroppedBitmapDrawable);
    }

    @Test
    public void undecodableGifsLeaveTheirRowsEmpty() {
        byte[] gif = BucketServer.gif(60, 40, 2, 100);
        bucket.put("text.gif", "not a gif".getBytes(), "image/gif");
        // Three bodies that must fail to decode: plain text, the fixed bytes of frameless.gif, and
        // a valid GIF cut after its first 13 bytes.
        bucket.put("frameless.gif", new byte[]{'G', 'I', 'F', '8', '9', 'a', 10, 0, 10, 0, 0, 0, 0, 0x3B}, "image/gif");
        bucket.put("cut.gif", Arrays.copyOf(gif, 13), "image/gif");
        for (String key : new String[]{"text.gif", "frameless.gif", "cut.gif"}) {
            sayAnimation(bucket.fileUrl(key));
        }
        // Waiting until each file was fetched, then 500 ms more, gives decoding time to finish
        // before checking that no row shows a frame.
        waitUntil("the GIFs are fetched", () -> bucket.requestCount("text.gif") > 0
                && bucket.requestCount("frameless.gif") > 0 && bucket.requestCount("cut.gif") > 0);
        settle(500);
        for (int i = 0; i < 3; i++) {
            assertFalse(frame(i) instanceof CroppedBitmapDrawable);
        }
    }

    private void openMedia() {
        chat.view(R.id.crisp_button_smileys).performClick();
        waitUntil("media selection opens", this::mediaShown);
    }

    private boolean mediaShown() {
        // The panel counts as shown when its placeholder in the chat screen is visible.
        return chat.view(R.id.crisp_fragment_media_selection_placeholder).getVisibility() == View.VISIBLE;
    }

    private void assertTabs(boolean smileys) {
        CheckBox smileysBox = view(R.id.crisp_checkbox_smileys);
        CheckBox gifsBox = view(R.id.crisp_checkbox_gifs);
        // The checked tab's box is disabled and the other enabled, and only the checked tab's
        // placeholder is visible.
        assertEquals(smileys, smileysBox.isChecked());
        assertEquals(!smileys, smileysBox.isEnabled());
        assertEquals(!smileys, gifsBox.isChecked());
        assertEquals(smileys, gifsBox.isEnabled());
        assertEquals(smileys, view(R.id.crisp_fragment_smileys_placeholder).getVisibility() == View.VISIBLE);
        assertEquals(!smileys, view(R.id.crisp_fragment_gifs_placeholder).getVisibility() == View.VISIBLE);
    }

    private <T extends View> T view(int id) {
        return chat.view(id);
    }

    private RecyclerView laidOut(int id) {
        RecyclerView list = chat.view(id);
        // EXACTLY fixes the grid at 1080 by 2000, so the cell positions checked above do not
        // depend on content size.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    private List<ImageView> gifCells() {
        RecyclerView list = laidOut(R.id.crisp_recycler_gifs);
        List<ImageView> cells = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            cells.add(list.getChildAt(i).findViewById(R.id.crisp_image_gif));
        }
        return cells;
    }

    private void sayAnimation(String url) {
        JsonObject message = JsonParser.parseString("{type: 'animation', content: {}}").getAsJsonObject();
        message.getAsJsonObject("content").addProperty("url", url);
        relay.sayMessage(message);
    }

    /**
     * What the index-th animation row shows now.
     */
    private Drawable frame(int index) {
        List<ImageView> images = new ArrayList<>();
        // The list of image views is rebuilt on each poll, since rows are added and rebound; the
        // index counts only rows with a message image, in list order.
        waitUntil("animation row " + index + " shows", () -> {
            images.clear();
            for (View row : chat.rows()) {
                ImageView image = row.findViewById(R.id.crisp_image_message);
                if (image != null) {
                    images.add(image);
                }
            }
            return images.size() > index;
        });
        return images.get(index).getDrawable();
    }

    /**
     * The frame colours the index-th animation row plays, waiting until it has shown two, or none
     * if it never plays.
     */
    private Set<Integer> playedColours(int index) {
        Set<Integer> colours = new HashSet<>();
        try {
            // frame itself waits until the row exists; each poll adds the frame's colour to the
            // set, which keeps only distinct values.
            waitUntil("animation row " + index + " plays", () -> {
                Drawable frame = frame(index);
                if (frame instanceof CroppedBitmapDrawable) {
                    colours.add(colour(frame));
                }
                return colours.size() >= 2;
            });
        } catch (AssertionError e) {
            // Fewer than two frames: the caller checks how many
        }
        return colours;
    }

    private static int colour(Drawable drawable) {
        // The drawable is drawn into a 20 by 20 bitmap and the centre pixel at 10, 10 is read, so
        // the colour does not depend on the drawable's own bounds.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 20, 20);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(10, 10);
    }

    /**
     * A text view of the message list showing exactly this text, or null.
     */
    private TextView findText(String text) {
        for (View row : chat.rows()) {
            TextView found = findText(row, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search returning the first view whose whole text equals the given one.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
