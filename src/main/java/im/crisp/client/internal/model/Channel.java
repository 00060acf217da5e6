/*
 * Holds the contact channels bound by Gson, each with a type and a target string. The first item
 * stands for the whole list where a single channel is needed. Each item maps its type to an icon
 * and opens its target through a system view intent.
 */
package im.crisp.client.internal.model;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.R;

import java.util.ArrayList;

/**
 * The website's contact channels; the first one is the channel the chat offers first.
 */
public final class Channel {

    public enum ChannelType {
        @SerializedName("email")
        EMAIL,
        @SerializedName("phone")
        PHONE,
        @SerializedName("helpdesk")
        HELPDESK
    }

    private ArrayList<ChannelItem> items = new ArrayList<>();

    public ChannelItem getChannelItem() {
        // An empty list gives null, so callers must check the result before using it.
        return items.isEmpty() ? null : items.get(0);
    }

    @NonNull
    public ArrayList<ChannelItem> getChannelItems() {
        return items;
    }

    public static final class ChannelItem {

        private ChannelType type;
        private String target;

        public ChannelType getType() {
            return type;
        }

        public int getIcon() {
            if (type == null) {
                // A missing type gives Resources.ID_NULL instead of an icon.
                return Resources.ID_NULL;
            }
            switch (type) {
                case EMAIL:
                    return R.drawable.crisp_channel_email;
                case PHONE:
                    return R.drawable.crisp_channel_phone;
                // HELPDESK, and any constant added later, falls through to the helpdesk icon.
                default:
                    return R.drawable.crisp_channel_helpdesk;
            }
        }

        /**
         * Opens the channel's target (mailto:, tel: or web address) with the app the system
         * chooses.
         */
        public void open(@NonNull Context context) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
            // NEW_TASK lets a context that is not an activity, such as the application context,
            // start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
