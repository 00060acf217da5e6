package im.crisp.client.internal.json;

import ff.e_2;
import ff.f_2;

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

    private static final f_2 GSON_BUILDER = new f_2()
            // Time
            .c(Date.class, new DateAdapter())
            .c(Identity.class, new IdentityAdapter())
            .c(GameStatus.class, new GameStatusAdapter())
            // Messages
            .c(Message.class, new MessageDeserializer())
            .c(MessageOrigin.class, new OriginAdapter())
            .c(User.class, new UserAdapter())
            .d(new MessageContentAdapter())
            .c(TextMessage.class, new TextMessageAdapter())
            .c(FileMessage.class, new FileMessageAdapter())
            .c(MessageReference.class, new MessageReferenceAdapter())
            .d(new PayloadAdapterFactory())
            .d(new EventAdapterFactory());

    private static final e_2 GSON = GSON_BUILDER.b();
    private static final e_2 GSON_NULLS = GSON_BUILDER.e().b();

    //endregion

    //region Static

    public static e_2 getGson() {
        return GSON;
    }

    public static e_2 getGsonNulls() {
        return GSON_NULLS;
    }

    //endregion
}
