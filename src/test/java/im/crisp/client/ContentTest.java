/*
 * Drives the chat screen under Robolectric against stub relay and bucket servers to check
 * attachments, operator images and the gallery, link previews and audio playback. Each test acts
 * through the chat's own views, such as attach, long press or play, and then checks what reached
 * the stubs: upload requests, sent messages and stored bytes. It also checks what the screen
 * shows, such as drawn colours, visibility and ACTION_VIEW intents. Helpers build the incoming
 * JSON messages and search the rendered rows depth first for the views to inspect. setUp must
 * store the photo before the chat opens, because the image tests read it from the bucket by that
 * key.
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

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import im.crisp.client.internal.ui.GalleryFragment;
import im.crisp.client.internal.utils.CroppedBitmapDrawable;
import im.crisp.client.internal.utils.DensityUtils;
import im.crisp.client.internal.utils.DrawableImageView;
import im.crisp.client.stubs.BucketServer;
import im.crisp.client.stubs.RelayServer;
import im.crisp.client.stubs.Stubs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Files and images, link previews, audio messages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentTest {

    /**
     * Fill colour of every stub PNG in these tests; colour() samples a drawn drawable so a shown
     * image can be compared with it.
     */
    private static final int RED = 0xffcc2233;

    /**
     * The four views of a link preview: assertShown expects all of them visible on a video preview
     * row and all of them hidden on a plain text row.
     */
    private static final int[] PREVIEW_VIEWS = {R.id.crisp_title_preview_message,
            R.id.crisp_icon_title_preview_message, R.id.crisp_image_preview_message,
            R.id.crisp_play_image_preview_message};

    /**
     * Set afresh in setUp before each test; the relay and bucket below likewise.
     */
    private ChatHarness chat;
    private RelayServer relay;
    private BucketServer bucket;

    @Before
    public void setUp() {
        // Reset runs first so the relay and bucket taken next, and the chat opened after them, all
        // come after it.
        Stubs.reset();
        relay = Stubs.relay();
        bucket = Stubs.bucket();
        // A 300x200 picture; the gallery test checks these two sizes as the full drawable's
        // intrinsic width and height.
        bucket.put("photo.png", BucketServer.png(300, 200, RED), "image/png");
        chat = ChatHarness.open();
    }

    @Test
    public void attachedFilesAreUploadedSentAndOpenedAndImagesShowInTheGallery() throws Exception {
        byte[] bytes = "the notes".getBytes(StandardCharsets.UTF_8);
        pick(Uri.fromFile(file("notes.txt", bytes)));
        // The upload request must carry the picked file's name and its byte length, which is 9 for
        // the UTF-8 text "the notes".
        JsonObject asked = ChatHarness.request("bucket:url:upload:generate").getAsJsonObject("file");
        assertEquals("notes.txt", asked.get("name").getAsString());
        assertEquals(bytes.length, asked.get("size").getAsLong());
        JsonObject sent = ChatHarness.request("message:send");
        assertEquals("file", sent.get("type").getAsString());
        JsonObject content = sent.getAsJsonObject("content");
        assertEquals("notes.txt", content.get("name").getAsString());
        // The URL sent in the message is also the bucket location, so uploaded() can read back
        // what was stored there.
        String url = content.get("url").getAsString();
        assertEquals("the notes", uploaded(url));

        waitUntil("the file row shows", () -> findText("notes.txt") != null);
        // The file row's download view must hand the same URL to the system.
        assertOpens(url, chat.row("notes.txt").findViewById(R.id.crisp_download_message));

        // A provider's stream that tells of no bytes available is uploaded whole
        Uri streamed = Uri.parse("content://im.crisp.test/streamed.txt");
        // The supplier builds a new stream on each call, so every open of this URI reads the full
        // 9 bytes from the start.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(streamed,
                () -> Channels.newInputStream(Channels.newChannel(new ByteArrayInputStream(bytes))));
        pick(streamed);
        String streamedUrl = ChatHarness.request("message:send").getAsJsonObject("content").get("url").getAsString();
        assertEquals("the notes", uploaded(streamedUrl));

        // An operator image message for the stored photo; with no text label, waitForImage(null)
        // finds its row.
        relay.sayMessage(file("photo.png", "image/png"));
        DrawableImageView image = waitForImage(null);
        assertEquals(RED, colour(image.getDrawable()));
        // Below the user's own file, the operator's image keeps a gap
        View imageContent = rowOf(image).findViewById(R.id.crisp_message_content);
        // The gap is 7dp converted to pixels and truncated to int, as the layout parameter holds
        // it.
        assertEquals((int) DensityUtils.dpToPx(7), ((ViewGroup.MarginLayoutParams) imageContent.getLayoutParams()).topMargin);
        rowOf(image).performLongClick();
        waitUntil("the gallery opens", () -> gallery() != null);
        DrawableImageView full = chat.view(R.id.crisp_image_gallery);
        waitUntil("the gallery shows the image", () -> full.getDrawable() != null);
        assertEquals(300, full.getDrawable().getIntrinsicWidth());
        assertEquals(200, full.getDrawable().getIntrinsicHeight());
        // Showing the image in the row and again in the gallery must have fetched photo.png from
        // the bucket exactly once.
        assertEquals(1, bucket.requestCount("photo.png"));
        assertOpens(bucket.fileUrl("photo.png"), chat.view(R.id.crisp_button_gallery_download));

        chat.view(R.id.crisp_button_gallery_close).performClick();
        waitUntil("the gallery closes", () -> gallery() == null);
    }

    @Test
    public void refusedUploadsAndMissingFilesTellTheUserAndSendNothing() throws Exception {
        // Every upload now gets a 500 from the bucket, and the user must be told with the
        // upload-failed string.
        bucket.setUploadStatus(500);
        pick(Uri.fromFile(file("refused.txt", new byte[]{1, 2, 3})));
        ChatHarness.request("bucket:url:upload:generate");
        waitUntil("the user is told", () -> ShadowToast.getLatestToast() != null);
        assertEquals(chat.activity().getString(R.string.crisp_compose_upload_failed), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // gone.txt is never written, so the picked URI points at a missing file.
        pick(Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.txt")));
        waitUntil("the user is told", () -> ShadowToast.getLatestToast() != null);
        // Extra time lets any late request arrive before the checks that nothing was asked or
        // sent.
        settle(300);
        assertNull(relay.awaitRequest("bucket:url:upload:generate", 0));
        // Covers both picks: neither the refused upload nor the missing file produced a message.
        assertTrue(relay.requests("message:send").isEmpty());
    }

    @Test
    public void linkPreviewsShowTheirTitleIconAndImageAndOpenTheLink() {
        // The last argument marks the preview as a video, which is why the play icon must be among
        // the visible views.
        relay.sayMessage(preview("Watch this", "https://example.com/video", "A video", bucket.fileUrl("photo.png"), true));
        DrawableImageView image = waitForImage("Watch this");
        assertEquals(RED, colour(image.getDrawable()));
        View row = chat.row("Watch this");
        assertEquals("A video", this.<TextView>in(row, R.id.crisp_text_title_preview_message).getText().toString());
        assertShown(row, true, PREVIEW_VIEWS);
        // The title and the preview image each open the link.
        assertOpens("https://example.com/video", in(row, R.id.crisp_title_preview_message));
        assertOpens("https://example.com/video", in(row, R.id.crisp_image_preview_message));

        relay.say("Plain words");
        relay.say("More plain words");
        waitUntil("the plain rows show", () -> findText("More plain words") != null);
        // Rows without a preview must hide every preview view.
        assertShown(chat.row("Plain words"), false, PREVIEW_VIEWS);
        assertShown(chat.row("More plain words"), false, PREVIEW_VIEWS);
        // Checked again after two more rows were added, to show the preview row keeps all four
        // views visible.
        assertShown(chat.row("Watch this"), true, PREVIEW_VIEWS);
    }

    @Test
    public void undecodablePreviewImagesLeaveTheImageEmpty() {
        bucket.put("broken.png", "not an image".getBytes(StandardCharsets.UTF_8), "image/png");
        // Bytes that are not an image, served as image/png, with video false.
        relay.sayMessage(preview("A link", "https://example.com/", "Example", bucket.fileUrl("broken.png"), false));
        waitUntil("the preview image is fetched", () -> bucket.requestCount("broken.png") > 0);
        settle(300);
        View link = chat.row("A link");
        // The title and the image slot still show for a broken image, but the play icon does not,
        // since the preview is not a video.
        assertShown(link, true, R.id.crisp_title_preview_message, R.id.crisp_image_preview_message);
        assertShown(link, false, R.id.crisp_play_image_preview_message);
        // A successfully shown image is a CroppedBitmapDrawable, as waitForImage relies on, so any
        // other drawable here means nothing was drawn.
        assertFalse(imageIn(link).getDrawable() instanceof CroppedBitmapDrawable);
        assertOpens("https://example.com/", in(link, R.id.crisp_image_preview_message));

        // A preview image missing at first is fetched again for the next link to it
        relay.sayMessage(preview("Later", "https://example.com/later", "Later", bucket.fileUrl("later.png"), false));
        // later.png does not exist yet, so this first request finds nothing.
        waitUntil("the missing preview image is asked for", () -> bucket.requestCount("later.png") == 1);
        settle(300);
        bucket.put("later.png", BucketServer.png(300, 200, RED), "image/png");
        // A new link to the same URL, sent after the file exists, must fetch it again and show it.
        relay.sayMessage(preview("Again", "https://example.com/later", "Later", bucket.fileUrl("later.png"), false));
        assertEquals(RED, colour(waitForImage("Again").getDrawable()));
    }

    @Test
    public void audioPlaysPausesShowsProgressAndEnds() {
        // MediaInfo gives a 5000 ms duration and a 100 ms preparation delay for a.mp3; b.mp3 below
        // lasts 3000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(bucket.fileUrl("a.mp3"))), new ShadowMediaPlayer.MediaInfo(5000, 100));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(bucket.fileUrl("b.mp3"))), new ShadowMediaPlayer.MediaInfo(3000, 100));
        relay.sayMessage(audio("a.mp3", 5));
        relay.sayMessage(audio("b.mp3", 3));
        waitUntil("both audio rows show", () -> audioRow(1) != null);
        // Frames no longer move the clock: only playFor does
        ShadowChoreographer.setPaused(true);
        // Before playing, the row shows the full duration, 0:05, with progress 0.
        assertAudio(0, false, "0:05", 0);

        play(0);
        playFor(2500);
        // 2500 of 5000 ms is 50 percent, and 2.5 s shows as 0:02.
        assertAudio(0, true, "0:02", 50);
        play(0);
        playFor(1000);
        // The second tap pauses, so a further 1000 ms leaves the time and the progress unchanged.
        assertAudio(0, false, "0:02", 50);
        play(0);
        playFor(1000);
        // Resumed for 1000 ms: 3500 of 5000 ms is 70 percent, shown as 0:03.
        assertAudio(0, true, "0:03", 70);

        play(1);
        playFor(1500);
        // Starting the second row pauses the first, which keeps its 0:03 and 70.
        assertAudio(0, false, "0:03", 70);
        assertAudio(1, true, "0:01", 50);
        playFor(2000);
        // 1500 plus 2000 ms passes b's 3000 ms, so it ends: control unchecked, time back to the
        // full 0:03, progress 0.
        assertAudio(1, false, "0:03", 0);
    }

    private void pick(Uri uri) {
        chat.view(R.id.crisp_button_attach).performClick();
        ShadowActivity activity = shadowOf(chat.activity());
        // Tapping attach must start a GET_CONTENT picker for a result; the test answers it with
        // the given URI.
        Intent picker = activity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        activity.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        // Clears the picker and anything else started, so a later assertOpens sees only activities
        // started after this point.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Runs the queued main-thread work so the result is handled before the caller checks
        // requests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The text the bucket stored for a file URL it handed out.
     */
    private String uploaded(String url) {
        // The key is whatever follows "/files/", whose 7 characters are skipped; for example a URL
        // ending in /files/abc reads key abc.
        return new String(bucket.get(url.substring(url.indexOf("/files/") + 7)), StandardCharsets.UTF_8);
    }

    private static File file(String name, byte[] bytes) throws IOException {
        // Written into the app cache directory, replacing any file of that name.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private JsonObject file(String key, String type) {
        // Gson's parseString is lenient, which lets these templates use single quotes and unquoted
        // keys.
        JsonObject message = JsonParser.parseString("{type: 'file', content: {}}").getAsJsonObject();
        message.getAsJsonObject("content").addProperty("name", key);
        message.getAsJsonObject("content").addProperty("url", bucket.fileUrl(key));
        message.getAsJsonObject("content").addProperty("type", type);
        return message;
    }

    /**
     * Builds a text message carrying one preview entry with link, title, image URL and video flag.
     */
    private static JsonObject preview(String text, String url, String title, String image, boolean video) {
        JsonObject preview = new JsonObject();
        preview.addProperty("url", url);
        preview.addProperty("title", title);
        preview.addProperty("image", image);
        preview.addProperty("video", video);
        JsonObject message = JsonParser.parseString("{type: 'text', preview: []}").getAsJsonObject();
        message.addProperty("content", text);
        message.getAsJsonArray("preview").add(preview);
        return message;
    }

    private JsonObject audio(String key, int seconds) {
        // The duration in seconds is joined into the JSON text as a number; the URL is added after
        // parsing.
        JsonObject message = JsonParser.parseString("{type: 'audio', content: {duration: " + seconds + "}}")
                .getAsJsonObject();
        message.getAsJsonObject("content").addProperty("url", bucket.fileUrl(key));
        return message;
    }

    private GalleryFragment gallery() {
        // Null while no gallery fragment is in its container, which is how the tests wait for it
        // to open and close.
        return (GalleryFragment) chat.activity().getSupportFragmentManager().findFragmentById(R.id.crisp_fragment_gallery);
    }

    /**
     * The image of the row showing that text, or of the first image row for null, once it shows
     * a picture.
     */
    private DrawableImageView waitForImage(String text) {
        // One-element array so the lambda can hand back the row's image.
        DrawableImageView[] image = new DrawableImageView[1];
        waitUntil("the image shows", () -> {
            for (View row : chat.rows()) {
                TextView label = row.findViewById(R.id.crisp_text_message);
                // With null, only rows without a text label match; otherwise the label must equal
                // the text exactly.
                if (text == null ? label == null : label != null && text.equals(label.getText().toString())) {
                    image[0] = imageIn(row);
                    // Waiting continues until the image holds a CroppedBitmapDrawable, not just
                    // until the view exists.
                    if (image[0] != null && image[0].getDrawable() instanceof CroppedBitmapDrawable) {
                        return true;
                    }
                }
            }
            return false;
        });
        return image[0];
    }

    private View rowOf(View image) {
        for (View row : chat.rows()) {
            // Compares by identity, so only the row holding that very image view matches.
            if (imageIn(row) == image) {
                return row;
            }
        }
        throw new AssertionError("no row shows the image");
    }

    /**
     * Depth first, checking the view itself before its children in order, and returns the first
     * DrawableImageView found or null.
     */
    private static DrawableImageView imageIn(View view) {
        if (view instanceof DrawableImageView) {
            return (DrawableImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DrawableImageView found = imageIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private TextView findText(String text) {
        for (View row : chat.rows()) {
            TextView view = row.findViewById(R.id.crisp_text_message);
            // Only rows with a message text label can match, and the match must be exact.
            if (view != null && text.equals(view.getText().toString())) {
                return view;
            }
        }
        return null;
    }

    private <T extends View> T in(View row, int id) {
        T view = row.findViewById(id);
        // The failure message is the view's resource entry name, so a missing view is named in the
        // failure.
        assertNotNull(chat.activity().getResources().getResourceEntryName(id), view);
        return view;
    }

    private void assertShown(View row, boolean shown, int... ids) {
        for (int id : ids) {
            assertEquals(chat.activity().getResources().getResourceEntryName(id), shown,
                    in(row, id).getVisibility() == View.VISIBLE);
        }
    }

    /**
     * Taps the view and checks that it hands the URL to the system.
     */
    private static void assertOpens(String url, View view) {
        view.performClick();
        // Takes the next started activity, which is null if the tap started nothing.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing opened", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private View audioRow(int index) {
        int found = 0;
        for (View row : chat.rows()) {
            // found counts audio rows only and is compared before it grows, so index 0 is the
            // first audio row and 1 the second.
            if (row.findViewById(R.id.crisp_audio_control) != null && found++ == index) {
                return row;
            }
        }
        return null;
    }

    /**
     * Taps the row's play control and waits while the player prepares.
     */
    private void play(int index) {
        View control = audioRow(index).findViewById(R.id.crisp_audio_control);
        control.performClick();
        // Moves the clock at most 100 steps of 10 ms while the control stays disabled, so with the
        // 100 ms preparation delay it stops after about ten steps.
        for (int i = 0; i < 100 && !control.isEnabled(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void assertAudio(int index, boolean playing, String time, int progress) {
        View row = audioRow(index);
        // The control is checked while its row plays.
        assertEquals(playing, this.<CheckBox>in(row, R.id.crisp_audio_control).isChecked());
        assertEquals(time, this.<TextView>in(row, R.id.crisp_audio_time).getText().toString());
        assertEquals(progress, this.<ProgressBar>in(row, R.id.crisp_audio_progress).getProgress());
    }

    private static void playFor(long ms) {
        // Moves the clock and then runs every main-thread task that has come due.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int colour(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // Draws into a 20x20 bitmap and samples the centre pixel, away from any edge.
        drawable.setBounds(0, 0, 20, 20);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(10, 10);
    }
}
