/*
 * Holds the user fields of a session as Gson maps them, with setters that overwrite single fields,
 * putData that merges custom JSON fields key by key, and setIdentity that creates the nested State
 * on first use. hasIdentity reads the email, the phone and the State's identity together, so the
 * State may stay null until setIdentity is called.
 */
package im.crisp.client.internal.data;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import im.crisp.client.data.Company;

import java.net.URL;
import java.util.List;

/**
 * What the relay keeps about the user of a session.
 */
public final class SessionData {

    /**
     * The session's identity and game states.
     */
    public static final class State {

        public enum Identity {
            EMAIL,
            PHONE,
            PROVIDED_OR_NOT_REQUIRED,
            UNDECIDED
        }

        public enum GameStatus {
            POSSIBLE,
            ALREADY_PLAYED_OR_DECLINED
        }

        private Identity identity;
        private GameStatus game;
    }

    private String email;
    private String phone;
    private String nickname;
    private List<String> segments;
    private JsonObject data;
    private Company company;
    @SerializedName("website_url")
    private URL websiteUrl;
    private State state;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSegments(List<String> segments) {
        this.segments = segments;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public void setWebsiteUrl(URL websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    /**
     * Merges the given fields into the session's data.
     */
    public void putData(JsonObject fields) {
        // data is null when the session JSON had no data field, so it is created before the first
        // merge.
        if (data == null) {
            data = new JsonObject();
        }
        for (String key : fields.keySet()) {
            // JsonObject.add replaces the value under an existing key, so merging {"plan":"pro"}
            // into {"plan":"free","age":3} gives {"plan":"pro","age":3}. fields must not be null,
            // since its keySet is read.
            data.add(key, fields.get(key));
        }
    }

    public void setIdentity(State.Identity identity) {
        if (state == null) {
            state = new State();
        }
        state.identity = identity;
    }

    /**
     * Whether the user gave an email or a phone, or the relay needs neither.
     */
    public boolean hasIdentity() {
        // Either contact field alone is enough; EMAIL, PHONE or UNDECIDED as the state's identity,
        // without the field itself, counts as no identity.
        return email != null || phone != null
                || (state != null && state.identity == State.Identity.PROVIDED_OR_NOT_REQUIRED);
    }
}
