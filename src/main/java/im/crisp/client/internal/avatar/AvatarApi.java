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
     * @param websiteId  The website ID.
     * @param avatarSize The size of the avatar.
     * @param timestamp  The timestamp.
     * @return The website avatar.
     */
    @GET("avatar/website/{WEBSITE_ID}/{AVATAR_SIZE}/")
    Call<ResponseBody> getWebsiteAvatar(
            @Path("WEBSITE_ID") String websiteId,
            @Path("AVATAR_SIZE") int avatarSize,
            @Query("") long timestamp);

    /**
     * Gets an operator avatar.
     *
     * @param userId     The user ID.
     * @param avatarSize The size of the avatar.
     * @param timestamp  The timestamp.
     * @return The operator avatar.
     */
    @GET("avatar/operator/{USER_ID}/{AVATAR_SIZE}/")
    Call<ResponseBody> getOperatorAvatar(
            @Path("USER_ID") String userId,
            @Path("AVATAR_SIZE") int avatarSize,
            @Query("") long timestamp);
}
