/*
 * Robolectric tests of the chat header's operator avatars and contact channels, and of helpdesk
 * article search from the compose field. Each test resets the stub servers, may put custom
 * settings on the settings stub, then opens the chat screen through ChatHarness. The settings
 * decide which operators, channels and helpdesk feature the screen gets. The image stub serves
 * avatars and counts requests per path, so a test can tell a download from a disk-cache read.
 * Helpers lay out recycler views by hand, read the image cache's disk store by reflection, and
 * recognise an avatar by the centre pixel of its bitmap.
 */
package im.crisp.client;

import static im.crisp.client.ChatHarness.settle;
import static im.crisp.client.ChatHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jakewharton.disklrucache.DiskLruCache;

import im.crisp.client.internal.data.User;
import im.crisp.client.internal.image.ImageCache;
import im.crisp.client.internal.model.MessageAction;
import im.crisp.client.internal.utils.CroppedBitmapDrawable;
import im.crisp.client.stubs.ImageServer;
import im.crisp.client.stubs.Stubs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The header's operator avatars and channels, and helpdesk articles.
 */
@RunWith(RobolectricTestRunner.class)
public class HeaderTest {

    /**
     * Path prefix of operator avatar requests on the image stub; the request counts below append
     * an operator id and a trailing slash.
     */
    private static final String OPERATOR = "/avatar/operator/";

    private ImageServer images;

    @Before
    public void setUp() {
        // Reset comes first so that the image stub taken next, and every count read from it,
        // starts empty for this test.
        Stubs.reset();
        images = Stubs.images();
    }

    @Test
    public void headerShowsOperatorsAndOpensChannels() {
        JsonObject settings = defaultSettings();
        // Five operators, the third with a failing avatar; the header is expected to lay out four
        // cells, the last of which shows a count instead of an avatar.
        settings.add("operators", JsonParser.parseString("[{user_id: 'op1'}, {user_id: 'op2'},"
                + " {user_id: 'gone'}, {user_id: 'op4'}, {user_id: 'op5'}]"));
        Stubs.settings().setSettings(Stubs.WEBSITE_ID, settings);
        // The image stub fails this id, so its cell is expected to fall back to the website
        // avatar, as the check with Stubs.WEBSITE_ID below shows.
        images.failId("gone");
        ChatHarness chat = ChatHarness.open();

        List<View> operators = children(chat.view(R.id.crisp_recycler_operators));
        assertEquals(4, operators.size());
        // The op1 disk entry is checked because the message row below must find it there.
        waitUntil("the avatars show", () -> shows(avatar(operators.get(0)), "op1") && stored("avatar_operator_op1")
                && shows(avatar(operators.get(1)), "op2") && shows(avatar(operators.get(2)), Stubs.WEBSITE_ID));
        TextView more = operators.get(3).findViewById(R.id.crisp_text_more);
        // With five operators and four cells, the fourth cell shows the total followed by a plus
        // and hides its image view; op4's avatar is never requested, so the count for its path
        // stays zero.
        assertEquals("5+", more.getText().toString());
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(View.GONE, avatar(operators.get(3)).getVisibility());
        assertEquals(0, images.requestCount(OPERATOR + "op4/"));

        // An operator's message row shows the avatar from the disk cache
        Stubs.relay().say("Hi");
        chat.assertTexts("How can we help you?", "Hi");
        // The row avatar is op1's, and the op1 request count is still one, so the row read the
        // header's download from the disk cache.
        waitUntil("the row avatar shows", () -> shows(chat.row("Hi").findViewById(R.id.crisp_message_avatar), "op1"));
        assertEquals(1, images.requestCount(OPERATOR + "op1/"));

        List<String> opened = new ArrayList<>();
        // Each click must start an ACTION_VIEW activity; getNextStartedActivity returns them in
        // start order, so the collected targets follow the channel order of defaultSettings.
        for (View channel : children(chat.view(R.id.crisp_recycler_channels))) {
            channel.performClick();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            opened.add(intent.getDataString());
        }
        assertEquals(List.of("mailto:support@example.com", "tel:+33123456789", "https://help.example.com/"), opened);
    }

    @Test
    public void avatarCacheDownloadsOnceThenReadsTheDisk() {
        ChatHarness chat = ChatHarness.open();
        List<View> operators = children(chat.view(R.id.crisp_recycler_operators));
        waitUntil("the header avatar is stored", () -> shows(avatar(operators.get(0)), "op1") && stored("avatar_operator_op1"));

        // A new cache instance reads what the first one stored on disk
        ChatHarness.set(ImageCache.class, "instance", null);
        AppCompatImageView view = new AppCompatImageView(chat.activity());
        showAvatar(view, "op1");
        waitUntil("the cached avatar shows", () -> shows(view, "op1"));
        assertEquals(1, images.requestCount(OPERATOR + "op1/"));

        // The website avatar is cached too, until a session is joined
        String website = "/avatar/website/" + Stubs.WEBSITE_ID + "/";
        // A null user id takes MessageAction.getDefault, which is expected to show the website
        // avatar.
        showAvatar(view, null);
        waitUntil("the website avatar is stored", () -> shows(view, Stubs.WEBSITE_ID) && stored("avatar_website"));
        int downloads = images.requestCount(website);
        // Asked again, the stored website avatar must not be downloaded: after 200 ms the count is
        // unchanged.
        showAvatar(view, null);
        settle(200);
        assertEquals(downloads, images.requestCount(website));
        // After a session is loaded, the same call must download the website avatar once more
        // instead of reading the stored one.
        Crisp.notifySessionLoaded();
        showAvatar(view, null);
        waitUntil("the website avatar downloads again", () -> images.requestCount(website) == downloads + 1);
    }

    @Test
    public void typingListsHelpdeskArticlesThatOpen() throws Exception {
        // Two articles are served, yet after the search only one row, the password article, is
        // expected to show.
        Stubs.relay().setArticles(JsonParser.parseString("[{title: 'Reset your password', url: 'https://help.example.com/reset'},"
                + " {title: 'Billing', url: 'https://help.example.com/billing'}]").getAsJsonArray());
        ChatHarness chat = ChatHarness.open();
        RecyclerView articles = chat.view(R.id.crisp_recycler_articles);
        assertEquals(View.GONE, articles.getVisibility());

        EditText compose = chat.view(R.id.crisp_field_compose);
        // Blank text comes before the real query; the awaited search request must carry the query
        // that was typed.
        compose.setText("  ");
        compose.setText("password");
        assertEquals("password", Stubs.relay().awaitRequest("helpdesk:article:search", 5000).get("query").getAsString());
        waitUntil("the articles show", () -> articles.getVisibility() == View.VISIBLE && children(articles).size() == 1);
        TextView title = (TextView) children(articles).get(0);
        assertEquals("Reset your password", title.getText().toString());

        title.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://help.example.com/reset", intent.getDataString());
    }

    @Test
    public void noArticleSearchWithoutHelpdesk() throws Exception {
        JsonObject settings = defaultSettings();
        // Turning the helpdesk off in the settings is expected to stop article searches.
        settings.getAsJsonObject("settings").addProperty("helpdesk", false);
        Stubs.settings().setSettings(Stubs.WEBSITE_ID, settings);
        ChatHarness chat = ChatHarness.open();
        EditText compose = chat.view(R.id.crisp_field_compose);
        compose.setText("password");
        // Waiting for the compose event proves the typed text reached the relay, so the empty
        // search list, checked 300 ms later, is not just a delay.
        Stubs.relay().awaitRequest("message:compose:send", 5000);
        settle(300);
        assertTrue(Stubs.relay().requests("helpdesk:article:search").isEmpty());
    }

    private static JsonObject defaultSettings() {
        // Parsed afresh on each call, so a test may change the returned object without affecting
        // the others; the three channels are in the order the channel test expects.
        return JsonParser.parseString("{settings: {color: 'blue', helpdesk: true, identity_fields: []},"
                + " identity: {required: []},"
                + " channel: {items: [{type: 'email', target: 'mailto:support@example.com'},"
                + " {type: 'phone', target: 'tel:+33123456789'},"
                + " {type: 'helpdesk', target: 'https://help.example.com/'}]},"
                + " operators: [{user_id: 'op1', nickname: 'Alice'}, {user_id: 'op2', nickname: 'Bob'}]}")
                .getAsJsonObject();
    }

    private static void showAvatar(AppCompatImageView view, String userId) {
        MessageAction action = userId == null ? MessageAction.getDefault() : MessageAction.fromSource(new User(null, userId));
        ImageCache.getDefaultInstance().showOperatorAvatar(view, 64, action);
    }

    private static boolean stored(String key) {
        // The cache's private diskCache field is read by reflection; a non-null snapshot means the
        // key is stored, the snapshot is closed by try-with-resources, and an IOException fails
        // the test.
        DiskLruCache disk = (DiskLruCache) ChatHarness.get(ImageCache.class, "diskCache", ImageCache.getDefaultInstance());
        try (DiskLruCache.Snapshot snapshot = disk.get(key)) {
            return snapshot != null;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The list's item views, laid out.
     */
    private static List<View> children(RecyclerView list) {
        // RecyclerView only creates child views during layout, so it is measured with at most 1080
        // by 2000 and laid out at its measured size; only the children that fit in that area are
        // returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        List<View> children = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            children.add(list.getChildAt(i));
        }
        return children;
    }

    private static ImageView avatar(View operator) {
        return operator.findViewById(R.id.crisp_image_operator);
    }

    /**
     * Whether the view draws the stand-in's avatar of that id, whose colour comes from the id.
     */
    private static boolean shows(ImageView view, String id) {
        Drawable drawable = view.getDrawable();
        // A drawable of any other type, including none, counts as not showing the avatar.
        if (!(drawable instanceof CroppedBitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = (Bitmap) ChatHarness.get(CroppedBitmapDrawable.class, "bitmap", drawable);
        // Only the centre pixel is compared, to opaque alpha plus the low 24 bits of the id's
        // hashCode; for a hashCode of 0x12345678 the expected pixel is 0xFF345678.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == (0xFF000000 | (id.hashCode() & 0xFFFFFF));
    }
}
