/*
 * Models one chat message: its content, sender, origin, timestamp, read and delivery state, and
 * per-row display flags. Factories build two kinds of message. fromContent makes the user's
 * outgoing message with a random positive fingerprint, pending from its own timestamp. local
 * builds operator-side messages under fixed negative IDs. MessageType's static block links each
 * type to its content class in both directions, so an outgoing message's type follows from its
 * content's class. Pending and delivered are coupled, because setting a message pending makes it
 * count as delivered again.
 */
package im.crisp.client.internal.data;

import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.internal.content.AnimationContent;
import im.crisp.client.internal.content.AudioContent;
import im.crisp.client.internal.content.ErrorEvent;
import im.crisp.client.internal.content.FieldContent;
import im.crisp.client.internal.content.IdentityContent;
import im.crisp.client.internal.content.MessageContent;
import im.crisp.client.internal.content.TextContent;
import im.crisp.client.internal.event.LoadEvent;
import im.crisp.client.internal.event.ReadyEvent;
import im.crisp.client.internal.image.ChatSession;
import im.crisp.client.internal.model.ChatMessage;
import im.crisp.client.internal.model.MessageActions.IdentityFieldType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * A chat message, identified by its fingerprint. Local messages (welcome, identity prompt and
 * typing indicator) have fixed negative fingerprints.
 */
public class Message {

    /**
     * Gson needs this TypeToken to keep the element type of List<ChatMessage>, which a plain class
     * literal would erase.
     */
    public static final Type PREVIEW_TYPE = new TypeToken<List<ChatMessage>>() {
    }.getType();

    /**
     * Negative, so these IDs never equal a fingerprint that fromContent draws, which is always at
     * least 1.
     */
    public static final long WELCOME_ID = -10001L;
    public static final long IDENTITY_PROMPT_ID = -10002L;
    public static final long TYPING_ID = -10003L;

    /**
     * LOCAL marks messages built on the device; CHAT is the origin given to the user's outgoing
     * messages.
     */
    private static final MessageOrigin LOCAL = new MessageOrigin("local");
    private static final MessageOrigin CHAT = new MessageOrigin("chat");

    private MessageContent content;
    private final long fingerprint;
    private final MessageSender from;
    private final boolean isMe;
    private final MessageOrigin origin;
    private final List<ChatMessage> preview;
    private final Date timestamp;
    private final MessageType type;
    private boolean read;
    private final User user;

    /**
     * fromContent sets pending and pendingSince together; delivered starts true and is cleared
     * only through setDelivered.
     */
    private boolean pending;
    private Date pendingSince;
    private boolean delivered = true;

    // Display flags, computed by ChatSession when it groups the messages by day
    private boolean avatarVisible = true;
    private boolean topMargin;
    private boolean lastRead;

    public Message(MessageContent content, long fingerprint, MessageSender from, boolean isMe,
                   MessageOrigin origin, List<ChatMessage> preview, Date timestamp,
                   MessageType type, boolean isRead, User user) {
        this.content = content;
        this.fingerprint = fingerprint;
        this.from = from;
        this.isMe = isMe;
        this.origin = origin;
        this.preview = preview;
        this.timestamp = timestamp;
        this.type = type;
        this.read = isRead;
        this.user = user;
    }

    /**
     * An outgoing message of the user with the given content and a new fingerprint, pending.
     */
    @NonNull
    public static Message fromContent(@NonNull MessageContent content) {
        // nextLong(1, Long.MAX_VALUE) draws from 1 up to Long.MAX_VALUE minus one, so the
        // fingerprint is always positive.
        long fingerprint = ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE);
        // The type is looked up by the content's exact class in CLASS_TO_TYPE; preview and user
        // are null, and the message starts unread.
        Message message = new Message(content, fingerprint, MessageSender.USER, true, CHAT, null, new Date(),
                MessageType.CLASS_TO_TYPE.get(content.getClass()), false, null);
        // It waits for the relay's confirmation from now on
        message.setPending(true);
        // This is the same Date as the timestamp, so the pending wait is measured from the moment
        // of creation.
        message.setPendingSince(message.getTimestamp());
        return message;
    }

    @NonNull
    public static Message fromAnimation(@NonNull AnimationContent animation) {
        return fromContent(animation);
    }

    @NonNull
    public static Message createTyping() {
        // Empty text under the fixed TYPING_ID, stamped with the current time.
        return local(new TextContent(""), TYPING_ID, new Date(), MessageType.TEXT);
    }

    @NonNull
    public static Message createWelcome(@NonNull String text) {
        return local(new TextContent(text), WELCOME_ID, new Date(), MessageType.TEXT);
    }

    public static Message createIdentityPrompt(@NonNull Date date) {
        // Not forced, so this gives null once the session already has an identity.
        return createIdentityPromptAt(date, false);
    }

    /**
     * The identity prompt, asking for the identity fields the settings name; null when they name
     * none, or when the session already has an identity and the prompt is not forced.
     */
    public static Message createIdentityPromptAt(@NonNull Date date, boolean force) {
        ChatSession chatSession = ChatSession.getInstance();
        ReadyEvent readyEvent = chatSession.getReadyEvent();
        LoadEvent loadEvent = chatSession.getSessionEvent();
        // Both the settings and a loaded session are needed; until both exist there is no prompt.
        if (readyEvent == null || loadEvent == null) {
            return null;
        }

        Collection<IdentityFieldType> fields = readyEvent.settings.getIdentityFields();
        // For example, settings naming email and phone give null for a session that has an
        // identity unless force is true; otherwise they give two options.
        if (fields.isEmpty() || (!force && loadEvent.getSession().hasIdentity())) {
            return null;
        }

        Resources resources = Crisp.getContext().getResources();
        List<IdentityContent.IdentityOption> options = new ArrayList<>(fields.size());
        for (IdentityFieldType field : fields) {
            // EMAIL gets the email label, and every other field type gets the phone label.
            String label = resources.getString(field == IdentityFieldType.EMAIL ?
                    R.string.crisp_chat_chat_message_text_identity_pick_email :
                    R.string.crisp_chat_chat_message_text_identity_pick_phone);
            // The option's type is the field's label string, which setSelectedType later compares
            // against.
            options.add(new IdentityContent.IdentityOption(label, field.getLabel()));
        }
        IdentityContent content = new IdentityContent(
                resources.getString(R.string.crisp_chat_chat_message_text_identity_main), options);
        // The prompt is a PICKER dated by the caller's date, not the current time.
        return local(content, IDENTITY_PROMPT_ID, date, MessageType.PICKER);
    }

    private static Message local(MessageContent content, long id, Date date, MessageType type) {
        // Local messages are sent by the operator, are not the user's, start read and carry the
        // website user.
        return new Message(content, id, MessageSender.OPERATOR, false, LOCAL, null, date, type,
                true, User.website());
    }

    public long getId() {
        return fingerprint;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public MessageType getType() {
        return type;
    }

    public MessageSender getSender() {
        return from;
    }

    public MessageOrigin getOrigin() {
        return origin;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public boolean isOutgoing() {
        return from == MessageSender.USER;
    }

    /**
     * True for the user's own messages; this is the same test as isOutgoing.
     */
    public boolean getAlignment() {
        return isOutgoing();
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isPending() {
        return pending;
    }

    /**
     * A message set pending is on its way again, so it no longer counts as failed.
     */
    public void setPending(boolean pending) {
        this.pending = pending;
        // Clearing pending leaves delivered unchanged, so a failure must be recorded separately
        // with setDelivered(false).
        if (pending) {
            delivered = true;
        }
    }

    public Date getPendingSince() {
        return pendingSince;
    }

    public void setPendingSince(Date pendingSince) {
        this.pendingSince = pendingSince;
    }

    /**
     * False once the relay has failed to confirm the message in time.
     */
    public boolean isDelivered() {
        return delivered;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    /**
     * An operator message with a known operator shows that operator's avatar.
     */
    public boolean hasActionSource() {
        // Outgoing messages never have an action source, whatever user they carry.
        return !isOutgoing() && user != null && user.getUserId() != null;
    }

    public User getActionSource() {
        return user;
    }

    /**
     * Other incoming messages show the website's avatar.
     */
    public boolean hasDefaultAction() {
        // For an incoming message exactly one of this and hasActionSource holds; for an outgoing
        // message both are false.
        return !isOutgoing() && !hasActionSource();
    }

    /**
     * The first link preview of the message, or null.
     */
    public ChatMessage getPreview() {
        // Null when the list is null or empty; any previews after the first are ignored.
        return (preview == null || preview.isEmpty()) ? null : preview.get(0);
    }

    public boolean isAvatarVisible() {
        return avatarVisible;
    }

    public boolean hasTopMargin() {
        return topMargin;
    }

    public boolean isLastRead() {
        return lastRead;
    }

    /**
     * All three flags are replaced together; avatarVisible starts true and the other two start
     * false.
     */
    public void setDisplayFlags(boolean avatarVisible, boolean topMargin, boolean lastRead) {
        this.avatarVisible = avatarVisible;
        this.topMargin = topMargin;
        this.lastRead = lastRead;
    }

    /**
     * Where a message comes from (chat, email...), as the relay names it.
     */
    public static final class MessageOrigin {

        private final String value;

        public MessageOrigin(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum MessageSender {
        /**
         * SerializedName gives the lowercase names that Gson reads and writes for these constants.
         */
        @SerializedName("user")
        USER,
        @SerializedName("operator")
        OPERATOR
    }

    public enum MessageType {
        @SerializedName("text")
        TEXT,
        @SerializedName("file")
        FILE,
        @SerializedName("animation")
        ANIMATION,
        @SerializedName("audio")
        AUDIO,
        @SerializedName("picker")
        PICKER,
        @SerializedName("field")
        FIELD;

        public static final Map<MessageType, Class<? extends MessageContent>> TYPE_TO_CLASS;
        public static final Map<Class<? extends MessageContent>, MessageType> CLASS_TO_TYPE;

        static {
            // The type-to-class map is built first and then inverted; each of the six classes
            // appears once, so the inverse loses no entry.
            Map<MessageType, Class<? extends MessageContent>> types = new HashMap<>();
            types.put(TEXT, TextContent.class);
            types.put(FILE, ErrorEvent.class);
            types.put(ANIMATION, AnimationContent.class);
            types.put(AUDIO, AudioContent.class);
            types.put(PICKER, IdentityContent.class);
            types.put(FIELD, FieldContent.class);
            Map<Class<? extends MessageContent>, MessageType> classes = new HashMap<>();
            for (Map.Entry<MessageType, Class<? extends MessageContent>> entry : types.entrySet()) {
                classes.put(entry.getValue(), entry.getKey());
            }
            // Both maps are read-only once the enum is initialised, so callers cannot alter the
            // mapping.
            TYPE_TO_CLASS = Collections.unmodifiableMap(types);
            CLASS_TO_TYPE = Collections.unmodifiableMap(classes);
        }
    }
}
