package im.crisp.client.internal.event;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import im.crisp.client.data.Company;
import im.crisp.client.internal.data.Message;
import im.crisp.client.internal.data.SessionData;
import im.crisp.client.internal.model.SessionState;
import im.crisp.client.internal.protocol.Event;

import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The joined session ("session:joined"): its data, its history, the messages queued for the user,
 * its state and whether operators are available.
 */
public final class LoadEvent extends Event {

    @SerializedName("session_id")
    private String sessionId;
    private long timestamp;
    private SessionData session;
    private List<Message> messages;
    @SerializedName("queued")
    private List<Message> queuedMessages;
    @SerializedName("status")
    private SessionState sessionState;
    @SerializedName("users_available")
    private boolean usersAvailable;
    @SerializedName("refreshed_at")
    private Date refreshedAt;
    @SerializedName("update_pending")
    private boolean updatePending;
    /**
     * Transient: never read from or written to JSON; only clearEmail and setEmail change it.
     */
    private transient boolean emailInvalid;

    LoadEvent() {
        super("session:joined");
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Timestamp of the session's data, which changes when the data (and so the avatars) change.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public SessionData getSession() {
        return session;
    }

    @NonNull
    public List<Message> getMessages() {
        // An absent history gives an immutable empty list, so callers must not add to the result.
        return messages != null ? messages : Collections.emptyList();
    }

    @NonNull
    public List<Message> getQueuedMessages() {
        return queuedMessages != null ? queuedMessages : Collections.emptyList();
    }

    public SessionState getSessionState() {
        return sessionState;
    }

    /**
     * Whether the relay waits for the session to be sent once the conversation starts.
     */
    public boolean isUpdatePending() {
        return updatePending;
    }

    public void setUsersAvailability(boolean usersAvailable) {
        this.usersAvailable = usersAvailable;
    }

    public void setRefreshedAt(Date refreshedAt) {
        this.refreshedAt = refreshedAt;
    }

    /**
     * No operator can answer now and the user left no way to be answered later.
     */
    public boolean needsReplyWarning() {
        // session must be set; a load without session data throws NullPointerException here.
        return !usersAvailable && !session.hasIdentity();
    }

    public boolean isEmailInvalid() {
        return emailInvalid;
    }

    /**
     * Drops an email that the relay refused.
     */
    public void clearEmail() {
        // The email is removed and the flag stays set until setEmail stores a new one.
        session.setEmail(null);
        emailInvalid = true;
    }

    public void setEmail(String email) {
        session.setEmail(email);
        emailInvalid = false;
    }

    public void setPhone(String phone) {
        session.setPhone(phone);
    }

    public void setNickname(String nickname) {
        session.setNickname(nickname);
    }

    public void setSegments(List<String> segments) {
        session.setSegments(segments);
    }

    public void setCompany(Company company) {
        session.setCompany(company);
    }

    public void setWebsiteUrl(URL url) {
        session.setWebsiteUrl(url);
    }

    /**
     * Puts the given fields into the session's data and returns them as one object.
     */
    @NonNull
    public JsonObject updateData(HashMap<String, Boolean> booleans, HashMap<String, Integer> integers,
                                 HashMap<String, String> strings) {
        Gson gson = new Gson();
        JsonObject fields = new JsonObject();
        // Null maps are skipped. Later maps win on a duplicate key: a key in both booleans and
        // strings keeps the string value.
        for (HashMap<String, ?> map : new HashMap[]{booleans, integers, strings}) {
            if (map != null) {
                for (String key : map.keySet()) {
                    // A null map value becomes JsonNull.
                    fields.add(key, gson.toJsonTree(map.get(key)));
                }
            }
        }
        // Merged into the session and also returned, so the caller gets only the keys given here,
        // not the whole data.
        session.putData(fields);
        return fields;
    }
}
