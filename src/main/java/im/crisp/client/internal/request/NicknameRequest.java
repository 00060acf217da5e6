/*
 * One nickname string is the request's only field and so the whole of its data.
 */
package im.crisp.client.internal.request;

import im.crisp.client.internal.protocol.Request;

/**
 * Sets the user's nickname.
 */
public final class NicknameRequest extends Request {

    private final String nickname;

    public NicknameRequest(String nickname) {
        super("session:set_nickname");
        this.nickname = nickname;
    }
}
