/*
 * Reuses ChannelEvent.HelpdeskArticle for the items of the "results" array, so suggested and
 * searched articles share one type and open the same way.
 */
package im.crisp.client.internal.event;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.protocol.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpdesk articles the relay suggests for the conversation ("helpdesk:article:suggested").
 */
public final class DataEvent extends Event {

    /**
     * Empty rather than null when the payload has no results key.
     */
    @SerializedName("results")
    private List<ChannelEvent.HelpdeskArticle> articles = new ArrayList<>();

    DataEvent() {
        super("helpdesk:article:suggested");
    }

    @NonNull
    public List<ChannelEvent.HelpdeskArticle> getArticles() {
        return articles;
    }
}
