package im.crisp.client.internal.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Actions a message can ask of the user.
 */
public final class MessageActions {

    /**
     * Holds only nested types and is never instantiated.
     */
    private MessageActions() {
    }

    /**
     * An identity field the user can be asked for; the label is its name on the wire.
     */
    public enum IdentityFieldType {
        @SerializedName("email")
        EMAIL("email"),
        @SerializedName("phone")
        PHONE("phone");

        private final String label;

        IdentityFieldType(String label) {
            this.label = label;
        }

        @NonNull
        public String getLabel() {
            return label;
        }
    }
}
