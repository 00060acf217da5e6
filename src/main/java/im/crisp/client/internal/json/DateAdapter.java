package im.crisp.client.internal.json;

import ff.i_2;
import ff.j_2;
import ff.k_2;
import ff.o_2;
import ff.p_2;
import ff.q_2;
import ff.r_2;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * This adapter (de)serializes a {@link Date} as a numeric timestamp in milliseconds.
 */
public final class DateAdapter implements r_2<Date>, j_2<Date> {

    // r_2<Date> implementation

    @Override
    public k_2 serialize(final Date src, final Type typeOfSrc, final q_2 context) {
        // Serializes as epoch milliseconds. For example, new Date(1000) becomes the number 1000.
        return new p_2(src.getTime());
    }

    // j_2 implementation

    @Override
    public Date deserialize(final k_2 json, final Type typeOfT, final i_2 context) {
        try {
            // Reads the JSON number as epoch milliseconds.
            return new Date(json.j());
        } catch (ClassCastException err) {
            throw new o_2(err);
        }
    }
}
