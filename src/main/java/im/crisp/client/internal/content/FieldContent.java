package im.crisp.client.internal.content;

/**
 * A form field asked by the operator: its text, its placeholder, the draft being typed and the
 * submitted value (null until submitted).
 */
public final class FieldContent extends MessageContent {

    private String text;
    private String placeholder;
    /**
     * Only a non-null value marks the field as submitted; input is never taken for it.
     */
    private String input;
    private String value;

    public String getText() {
        return text;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
