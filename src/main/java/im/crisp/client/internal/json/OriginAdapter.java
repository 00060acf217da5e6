package im.crisp.client.internal.json;

import ff.i_2;
import ff.j_2;
import ff.k_2;
import ff.p_2;
import ff.q_2;
import ff.r_2;

import im.crisp.client.internal.data.Message.MessageOrigin;

import java.lang.reflect.Type;

/**
 * @see MessageOrigin
 */
public class OriginAdapter implements r_2<MessageOrigin>, j_2<MessageOrigin> {

    //region r_2<MessageOrigin> implementation

    @Override
    public k_2 serialize(MessageOrigin src, Type typeOfSrc, q_2 context) {
        // Written as the plain string value.
        return new p_2(src.getValue());
    }

    //endregion

    //region j_2<MessageOrigin> implementation

    @Override
    public MessageOrigin deserialize(k_2 json, Type typeOfT, i_2 context) {
        // Any string is accepted; a non-string primitive makes k() throw.
        return new MessageOrigin(json.k());
    }

    //endregion
}
