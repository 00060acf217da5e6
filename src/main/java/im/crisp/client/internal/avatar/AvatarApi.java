package im.crisp.client.internal.avatar;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface for working with remote avatar resources.
 */
public interface AvatarApi {

    /**
     * Gets a website avatar.
     *
     * @param WEBSITE_ID  The website ID.
     * @param AVATAR_SIZE The size of the avatar.
     * @param TIMESTAMP   The timestamp.
     * @return The website avatar.
     */
    @GET("avatar/website/{WEBSITE_ID}/{AVATAR_SIZE}/")
    Call<ResponseBody> getWebsiteAvatar(
            @Path("WEBSITE_ID") String WEBSITE_ID,
            @Path("AVATAR_SIZE") int AVATAR_SIZE,
            @Query("") long TIMESTAMP);

    /**
     * Gets an operator avatar.
     *
     * @param USER_ID     The user ID.
     * @param AVATAR_SIZE The size of the avatar.
     * @param TIMESTAMP   The timestamp.
     * @return The operator avatar.
     */
    @GET("avatar/operator/{USER_ID}/{AVATAR_SIZE}/")
    Call<ResponseBody> getOperatorAvatar(
            @Path("USER_ID") String USER_ID,
            @Path("AVATAR_SIZE") int AVATAR_SIZE,
            @Query("") long TIMESTAMP);
}
