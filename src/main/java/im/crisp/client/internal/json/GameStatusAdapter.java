package im.crisp.client.internal.json;

import ff.i_2;
import ff.j_2;
import ff.k_2;
import ff.m_2;
import ff.o_2;
import ff.p_2;
import ff.q_2;
import ff.r_2;

import im.crisp.client.internal.data.SessionData.State.GameStatus;

import java.lang.reflect.Type;

/**
 * @see GameStatus
 */
public final class GameStatusAdapter implements r_2<GameStatus>, j_2<GameStatus> {

    /**
     * The wire form of GameStatus is either the string "default" or false; null maps to a JSON
     * null.
     */
    private static final String DEFAULT_VALUE = "default";

    @Override
    public k_2 serialize(GameStatus src, Type typeOfSrc, q_2 context) {
        switch (src) {
            case POSSIBLE:
                return new p_2(DEFAULT_VALUE);
            case ALREADY_PLAYED_OR_DECLINED:
                return new p_2(Boolean.FALSE);
            default:
                // Every other constant is written as JSON null.
                return m_2.d;
        }
    }

    @Override
    public GameStatus deserialize(k_2 json, Type typeOfT, i_2 context) {
        // JSON null maps to a null status and does not raise an error.
        if (json.o()) {
            return null;
        }

        try {
            p_2 primitive = json.f();
            if (primitive.x()) {
                // Only false is accepted; true falls through to the error below.
                if (!json.a()) {
                    return GameStatus.ALREADY_PLAYED_OR_DECLINED;
                }

            } else if (primitive.A() && DEFAULT_VALUE.equals(json.k())) {
                return GameStatus.POSSIBLE;
            }

        } catch (IllegalStateException err) {
            throw new o_2(err);
        }

        // Any other primitive value, and any true boolean, ends up here.
        throw new o_2("game field: expected false boolean, " + DEFAULT_VALUE + " String or null" + ", found " + json.getClass());
    }
}
