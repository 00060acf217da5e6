/*
 * Declares the two Retrofit GET requests behind website settings loading. Each request is
 * addressed by website id relative to the base URL that SettingsLoader supplies.
 */
package im.crisp.client.internal.settings;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import im.crisp.client.internal.data.Prelude;
import im.crisp.client.internal.event.ReadyEvent;

public interface SettingsApi {

    @GET("{WEBSITE_ID}/")
    Call<ReadyEvent> getSettings(
            @Path("WEBSITE_ID") final String websiteId,
            @Query("") final long timestamp
    );

    @GET("{WEBSITE_ID}/prelude/")
    Call<Prelude> getPrelude(
            @Path("WEBSITE_ID") final String websiteId,
            @Query("") final String density
    );
}
