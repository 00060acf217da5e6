/*
 * Gson fills the settings, identity, channel and operators sections from the settings payload.
 * Each starts as an empty object or list, so a missing section reads as defaults. websiteId and
 * socketUrl are transient, so Gson skips them; they stay null until their setters are called after
 * parsing. Settings and Identity each expose the identity field list they parse.
 */
package im.crisp.client.internal.event;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.data.User;
import im.crisp.client.internal.model.Channel;
import im.crisp.client.internal.model.MessageActions.IdentityFieldType;
import im.crisp.client.internal.protocol.Event;

import java.net.URL;
import java.util.ArrayList;

/**
 * The website's settings ("settings"), as the settings server gives them.
 */
public final class ReadyEvent extends Event {

    public Settings settings = new Settings();
    public Identity identity = new Identity();
    public Channel channel = new Channel();
    private ArrayList<User> operators = new ArrayList<>();
    /**
     * transient keeps Gson from reading or writing this field and socketUrl below.
     */
    private transient String websiteId;
    private transient URL socketUrl;

    ReadyEvent() {
        super("settings");
    }

    public String getWebsiteId() {
        return websiteId;
    }

    public void setWebsiteId(String websiteId) {
        this.websiteId = websiteId;
    }

    public URL getSocketUrl() {
        return socketUrl;
    }

    public void setSocketUrl(URL socketUrl) {
        this.socketUrl = socketUrl;
    }

    /**
     * The website's operators, shown in the chat header.
     */
    @NonNull
    public ArrayList<User> getOperators() {
        return operators;
    }

    public static final class Settings {

        /**
         * Name of the theme colour (see Theme.ThemeColor).
         */
        public String color;
        /**
         * false when the payload has no dead key, as for any missing boolean.
         */
        @SerializedName("dead")
        public boolean deadEnabled;
        @SerializedName("force_identify")
        private boolean replyForced;
        private boolean helpdesk;
        /**
         * Empty when the payload has no identity_fields key. Identity.requiredFields below is a
         * separate list, parsed from the identity section's required key.
         */
        @SerializedName("identity_fields")
        private ArrayList<IdentityFieldType> identityFields = new ArrayList<>();

        /**
         * The identity fields the chat asks the user for.
         */
        @NonNull
        public ArrayList<IdentityFieldType> getIdentityFields() {
            return identityFields;
        }

        public boolean isReplyForced() {
            return replyForced;
        }

        public boolean isHelpdeskEnabled() {
            return helpdesk;
        }
    }

    public static final class Identity {

        @SerializedName("required")
        private ArrayList<IdentityFieldType> requiredFields = new ArrayList<>();

        /**
         * The identity fields the user must give.
         */
        @NonNull
        public ArrayList<IdentityFieldType> getRequiredFields() {
            return requiredFields;
        }
    }
}
