/*
 * Holds a message's text; the TEXT type maps here, and the typing indicator uses empty text.
 */
package im.crisp.client.internal.content;

import androidx.annotation.NonNull;

public final class TextContent extends MessageContent {

    private final String text;

    public TextContent(@NonNull String text) {
        this.text = text;
    }

    @NonNull
    public String getText() {
        return text;
    }
}
