/*
 * Shows a form-field message: a themed card with a title and a text input that the user fills in
 * and submits once. Until a value is submitted, each edit saves a draft into the form content and
 * pushes it through CrispBus. Submitting, by the button or the keyboard's done action, stores the
 * value, rebinds the holder and sends the update. Once the content has a value, bind shows it in
 * bold with a check icon and disables editing and submitting. bind must run before any listener
 * fires, because they all read the form and message id it stores.
 */
package im.crisp.client.internal.messages;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.internal.bus.CrispBus;
import im.crisp.client.internal.content.FieldContent;
import im.crisp.client.internal.utils.BorderDrawable;
import im.crisp.client.internal.utils.DensityUtils;
import im.crisp.client.internal.utils.Smiley;
import im.crisp.client.internal.utils.Theme;

final class FieldMessageHolder extends MessageViewHolder {
    private final CardView card;
    private final TextView titleText;
    private final LinearLayoutCompat inputContainer;
    private final AppCompatImageView checkIcon;
    private final AppCompatEditText inputField;
    private final AppCompatButton submitButton;

    /**
     * Set by bind and read by every listener; setInput and setValue change this content object in
     * place.
     */
    private FieldContent form;
    private long messageId;
    private TextWatcher inputWatcher;

    FieldMessageHolder(@NonNull final View itemView) {
        super(itemView);

        card = itemView.findViewById(R.id.crisp_message_content);
        titleText = itemView.findViewById(R.id.crisp_text_message);
        inputContainer = itemView.findViewById(R.id.crisp_field_message);
        checkIcon = itemView.findViewById(R.id.crisp_check_field_message);
        inputField = itemView.findViewById(R.id.crisp_text_field_message);
        submitButton = itemView.findViewById(R.id.crisp_button_field_message);
    }

    /**
     * Sends whatever has been typed, including an empty string; only a null Editable is skipped.
     */
    private void onSubmitClick(final View v) {
        final Editable text = inputField.getText();
        if (text != null)
            submit(text.toString());
    }

    private void onTextEdited(@NonNull final String value) {
        form.setInput(value);
        // Drafts call updateContent with a third argument of false, while submit uses the
        // two-argument form.
        CrispBus.getInstance().updateContent(messageId, form, false);
    }

    private boolean onEditorAction(
            final TextView v,
            final int actionId,
            @Nullable final KeyEvent event) {
        // Only the done action submits; returning false leaves the action unconsumed, so the
        // system's default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            final Editable text = inputField.getText();
            if (text != null)
                submit(text.toString());
        }
        return false;
    }

    /**
     * Setting the value first makes the rebind see a non-null value, so the field turns read-only
     * before updateContent sends the form.
     */
    private void submit(
            @NonNull final String value
    ) {
        form.setValue(value);
        // Rebind locally with the submitted value before sending it
        bind(form, messageId);
        CrispBus.getInstance().updateContent(messageId, form);
    }

    /**
     * Each call replaces the TextWatcher of the previous one, so a rebind keeps one watcher.
     */
    private void setupInput(final boolean isEditEnabled) {

        inputField.setEnabled(isEditEnabled);

        inputField.removeTextChangedListener(inputWatcher);
        inputField.addTextChangedListener(inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s,
                    int start,
                    int count,
                    int after
            ) {
                // Nothing to do here
            }

            @Override
            public void onTextChanged(
                    CharSequence s,
                    int start,
                    int before,
                    int count
            ) {
                // Nothing to do here
            }

            @Override
            public void afterTextChanged(Editable s) {
                final Editable text = inputField.getText();
                if (text != null)
                    onTextEdited(text.toString());
            }
        });

        // Passing null clears the handlers from an earlier editable binding, so a submitted field
        // stops reacting to done and to the button.
        inputField.setOnEditorActionListener(
                isEditEnabled ? this::onEditorAction : null);

        submitButton.setEnabled(isEditEnabled);
        submitButton.setOnClickListener(
                isEditEnabled ? this::onSubmitClick : null);
    }

    /**
     * Editable fields get a bordered input box and a visible submit button; submitted fields get
     * the disabled border drawable, the check icon, bold text in the bubble color and no button.
     */
    private void applyStyle(final boolean isEditEnabled) {
        final Resources resources = Crisp.getContext().getResources();
        final Theme.ThemeColor themeColor = Theme.ThemeColor.getThemeColor();

        final int cardRegular = themeColor.getRegular();

        card.setCardBackgroundColor(cardRegular);
        inputField.setHintTextColor(cardRegular);

        submitButton.setBackgroundDrawable(new BorderDrawable(
                themeColor.getShade700(),
                DensityUtils.dpToPx(2)
        ));

        final Drawable inputContainerBackground;
        if (isEditEnabled)
            inputContainerBackground = new BorderDrawable(
                    resources.getColor(R.color.crisp_chat_messages_field_theirs_textfield_background),
                    DensityUtils.dpToPx(2)
            );
        else
            inputContainerBackground = resources.getDrawable(R.drawable.crisp_field_border_disabled);
        inputContainer.setBackground(inputContainerBackground);

        checkIcon.setVisibility(isEditEnabled ? View.GONE : View.VISIBLE);

        inputField.setTextColor(
                resources.getColor(isEditEnabled ?
                        R.color.crisp_primarytext_regular :
                        R.color.crisp_chat_bubble_theirs_foreground)
        );
        inputField.setTypeface(inputField.getTypeface(), isEditEnabled ? Typeface.NORMAL : Typeface.BOLD);

        submitButton.setVisibility(isEditEnabled ? View.VISIBLE : View.GONE);
    }

    final void bind(@NonNull final FieldContent form, final long messageId) {
        // These are stored first because setText below fires the watcher left by the previous
        // bind, and that watcher reads these fields; storing them afterwards would write the text
        // into the previous message.
        this.form = form;
        this.messageId = messageId;

        final String title = Smiley.getSmiledString(form.getText());
        titleText.setText(title);

        inputField.setHint(form.getPlaceholder());
        final String valueText = form.getValue();
        final String defaultValueText = form.getInput();
        // A submitted value takes priority over the saved draft, so a recycled row shows what was
        // sent rather than what was being typed.
        inputField.setText(valueText != null ? valueText : defaultValueText);

        // Any submitted value, even an empty string, locks the field; only a null value keeps it
        // editable.
        final boolean isEditEnabled = valueText == null;
        applyStyle(isEditEnabled);
        setupInput(isEditEnabled);
    }
}
