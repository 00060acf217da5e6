package im.crisp.client.internal.content;

import androidx.annotation.NonNull;

import im.crisp.client.internal.model.MessageActions.IdentityFieldType;

import java.util.List;

/**
 * A choice among options: the operator's picker, or the identity prompt whose options are the
 * identity field types and whose value is the identity being typed.
 */
public final class IdentityContent extends MessageContent {

    private final String text;
    private final List<IdentityOption> choices;
    private String value;

    /**
     * The list is kept as given, not copied, so selecting changes the options in it.
     */
    public IdentityContent(@NonNull String text, @NonNull List<IdentityOption> choices) {
        this.text = text;
        this.choices = choices;
    }

    public String getText() {
        return text;
    }

    public List<IdentityOption> getChoices() {
        return choices;
    }

    /**
     * The same list as getChoices().
     */
    public List<IdentityOption> getOptions() {
        return choices;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Selects the given option and deselects every other one.
     */
    public void select(@NonNull IdentityOption option) {
        setSelectedOption(option);
    }

    /**
     * Selects the given option, or none when it is null.
     */
    public void setSelectedOption(IdentityOption option) {
        // Compared by reference: an equal but distinct option selects nothing, and null deselects
        // all.
        for (IdentityOption choice : choices) {
            choice.selected = choice == option;
        }
    }

    /**
     * Selects the option of the given identity field type.
     */
    public void setSelectedType(@NonNull IdentityFieldType type) {
        for (IdentityOption choice : choices) {
            // Matches on the field type's label, which is how createIdentityPromptAt sets option
            // types. An option with a null type never matches.
            choice.selected = type.getLabel().equals(choice.type);
        }
    }

    public static final class IdentityOption {

        private final String label;
        private final String type;
        /**
         * Changed only by the enclosing class's selection methods.
         */
        private boolean selected;

        public IdentityOption(@NonNull String label, String type) {
            this.label = label;
            this.type = type;
        }

        public String getLabel() {
            return label;
        }

        public String getType() {
            return type;
        }

        public boolean isSelected() {
            return selected;
        }
    }
}
