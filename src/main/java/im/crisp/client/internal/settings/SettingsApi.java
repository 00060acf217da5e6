package im.crisp.client.internal.settings;

import em.b_2;

import gm.f_2;
import gm.s_2;
import gm.t_2;

import im.crisp.client.internal.data.Prelude;
import im.crisp.client.internal.event.ReadyEvent;

public interface SettingsApi {

    /**
     * The prelude timestamp is sent as a query parameter.
     */
    @f_2("{WEBSITE_ID}/")
    b_2<ReadyEvent> getSettings(
            @s_2("WEBSITE_ID") final String websiteId,
            @t_2("") final long timestamp
    );

    /**
     * The density string is sent as a query parameter.
     */
    @f_2("{WEBSITE_ID}/prelude/")
    b_2<Prelude> getPrelude(
            @s_2("WEBSITE_ID") final String websiteId,
            @t_2("") final String density
    );
}
