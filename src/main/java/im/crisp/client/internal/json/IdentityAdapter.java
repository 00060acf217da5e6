package im.crisp.client.internal.json;

import ff.i_2;
import ff.j_2;
import ff.k_2;
import ff.m_2;
import ff.o_2;
import ff.p_2;
import ff.q_2;
import ff.r_2;

import im.crisp.client.internal.data.SessionData.State.Identity;

import java.lang.reflect.Type;

/**
 * @see Identity
 */
public final class IdentityAdapter implements r_2<Identity>, j_2<Identity> {

    /**
     * These wire strings must stay in sync between serialize and deserialize.
     */
    private static final String DEFAULT_VALUE = "default";
    private static final String EMAIL_VALUE = "email";
    private static final String PHONE_VALUE = "phone";

    @Override
    public k_2 serialize(final Identity src, final Type typeOfSrc, final q_2 context) {
        switch (src) {
            case EMAIL:
                return new p_2(EMAIL_VALUE);
            case PHONE:
                return new p_2(PHONE_VALUE);
            case PROVIDED_OR_NOT_REQUIRED:
                // False on the wire means that the identity is provided or not required.
                return new p_2(Boolean.FALSE);
            case UNDECIDED:
                return new p_2(DEFAULT_VALUE);
            default:
                // Every other constant is written as JSON null.
                return m_2.d;
        }
    }

    @Override
    public Identity deserialize(final k_2 json, final Type typeOfT, final i_2 context) {
        try {
            // Calling f() on an object, an array or JSON null throws IllegalStateException, which
            // is rethrown as a parse error.
            final p_2 primitive = json.f();
            if (primitive.x()) {
                // Only false is accepted; a true boolean falls through to the error below.
                if (!json.a()) {
                    return Identity.PROVIDED_OR_NOT_REQUIRED;
                }

            } else if (primitive.A()) {
                final String value = json.k();
                // Unknown strings fall out of this switch and reach the error below.
                switch (value) {
                    case EMAIL_VALUE:
                        return Identity.EMAIL;
                    case PHONE_VALUE:
                        return Identity.PHONE;
                    case DEFAULT_VALUE:
                        return Identity.UNDECIDED;
                }
            }
        } catch (final IllegalStateException err) {
            throw new o_2(err);
        }

        throw new o_2("identity field: expected false boolean or String, found " + json.getClass());
    }
}
