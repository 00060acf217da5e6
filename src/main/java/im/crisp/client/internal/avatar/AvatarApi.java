package im.crisp.client.internal.avatar;

import gm.f_2;
import gm.s_2;
import gm.t_2;

import il.e0_2;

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
    @gm.f_2("avatar/website/{WEBSITE_ID}/{AVATAR_SIZE}/")
    em.b_2<e0_2> getWebsiteAvatar(
            @s_2("WEBSITE_ID") String WEBSITE_ID,
            @s_2("AVATAR_SIZE") int AVATAR_SIZE,
            @t_2("") long TIMESTAMP);

    /**
     * Gets an operator avatar.
     *
     * @param USER_ID     The user ID.
     * @param AVATAR_SIZE The size of the avatar.
     * @param TIMESTAMP   The timestamp.
     * @return The operator avatar.
     */
    @gm.f_2("avatar/operator/{USER_ID}/{AVATAR_SIZE}/")
    em.b_2<e0_2> getOperatorAvatar(
            @s_2("USER_ID") String USER_ID,
            @s_2("AVATAR_SIZE") int AVATAR_SIZE,
            @t_2("") long TIMESTAMP);
}
