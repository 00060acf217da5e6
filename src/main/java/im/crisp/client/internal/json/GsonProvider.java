/*
 * Holds the two shared Gson instances used for the client's JSON. Both share one builder with
 * custom adapters and factories for dates, session state fields, message origin, users, message
 * content and message events. They differ only in null handling: one omits null fields and the
 * other writes them as JSON null.
 */
package im.crisp.client.internal.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import im.crisp.client.internal.data.Message;
import im.crisp.client.internal.data.Message.MessageOrigin;
import im.crisp.client.internal.data.SessionData.State.GameStatus;
import im.crisp.client.internal.data.SessionData.State.Identity;
import im.crisp.client.internal.data.User;
import im.crisp.client.internal.event.FileMessage;
import im.crisp.client.internal.event.MessageReference;
import im.crisp.client.internal.event.TextMessage;

import java.util.Date;

public final class GsonProvider {

    //region Constants

    private static final GsonBuilder GSON_BUILDER = new GsonBuilder()
            // Time
            .registerTypeAdapter(Date.class, new DateAdapter())
            .registerTypeAdapter(Identity.class, new IdentityAdapter())
            .registerTypeAdapter(GameStatus.class, new GameStatusAdapter())
            // Messages
            .registerTypeAdapter(Message.class, new MessageDeserializer())
            .registerTypeAdapter(MessageOrigin.class, new OriginAdapter())
            .registerTypeAdapter(User.class, new UserAdapter())
            .registerTypeAdapterFactory(new MessageContentAdapter())
            .registerTypeAdapter(TextMessage.class, new TextMessageAdapter())
            .registerTypeAdapter(FileMessage.class, new FileMessageAdapter())
            .registerTypeAdapter(MessageReference.class, new MessageReferenceAdapter())
            .registerTypeAdapterFactory(new PayloadAdapterFactory())
            .registerTypeAdapterFactory(new EventAdapterFactory());

    /**
     * Created before serializeNulls() runs, so this instance omits null fields; serializeNulls()
     * changes the shared builder in place, so swapping these two lines would make both instances
     * write nulls.
     */
    private static final Gson GSON = GSON_BUILDER.create();
    /**
     * Same adapters as GSON, but fields holding null are written as JSON null.
     */
    private static final Gson GSON_NULLS = GSON_BUILDER.serializeNulls().create();

    //endregion

    //region Static

    public static Gson getGson() {
        // Each call returns the same instance, so all callers share one Gson per variant.
        return GSON;
    }

    public static Gson getGsonNulls() {
        return GSON_NULLS;
    }

    //endregion
}
