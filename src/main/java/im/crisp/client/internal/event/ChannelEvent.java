/*
 * Holds the search results Gson reads from the "results" array. Each result is a HelpdeskArticle
 * with a title and a URL, which open() hands to the system as a view intent.
 */
package im.crisp.client.internal.event;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.protocol.Event;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer to a helpdesk article search ("helpdesk:article:searched").
 */
public final class ChannelEvent extends Event {

    @SerializedName("results")
    private List<HelpdeskArticle> articles = new ArrayList<>();

    ChannelEvent() {
        super("helpdesk:article:searched");
    }

    @NonNull
    public List<HelpdeskArticle> getArticles() {
        return articles;
    }

    public static final class HelpdeskArticle {

        private String title;
        private URL url;

        public String getTitle() {
            return title;
        }

        public void open(@NonNull Context context) {
            // url must be set; it is turned through its string form into the Uri the intent needs.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
            // activity, such as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
