package im.crisp.client.internal.messages;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.internal.content.IdentityContent;
import im.crisp.client.internal.bus.CrispBus;
import im.crisp.client.internal.model.MessageActions.IdentityFieldType;
import im.crisp.client.internal.data.SessionData;
import im.crisp.client.internal.utils.BorderDrawable;
import im.crisp.client.internal.utils.DensityUtils;
import im.crisp.client.internal.utils.DurationFormat;
import im.crisp.client.internal.utils.Theme;

import java.util.List;

/**
 * Identity message view holder.
 */
final class IdentityMessageHolder extends MessageViewHolder implements PickerOptionHolder.OptionListener {
    /**
     * An identity request interaction step.
     */
    private enum Step {
        /*
         *  Identity type picking step.
         */
        PICK,
        /*
         *  Email asking step.
         */
        ASK_EMAIL,
        /*
         *  Phone number asking step.
         */
        ASK_PHONE
    }

    /**
     * Pick list generic spacing.
     */
    private static final int SPACING = (int) DensityUtils.dpToPx(8);
    /**
     * Current {@link IdentityContent} associated.
     */
    private IdentityContent identity;
    /**
     * Identifier of the associated identity message.
     */
    private long messageId;
    /**
     * Current {@link Step}.
     */
    private Step step;
    /**
     * Parent {@link CardView} container.
     */
    private final CardView contentCard;
    /**
     * Option pick {@link LinearLayout} container.
     */
    private final LinearLayout pickContainer;
    /**
     * Pick option {@link RecyclerView} list.
     */
    private final RecyclerView pickerList;
    /**
     * Text ask {@link LinearLayout} container.
     */
    private final LinearLayout askContainer;
    /**
     * Asking step back {@link AppCompatImageButton} button.
     */
    private final AppCompatImageButton backButton;
    /**
     * Asking step {@link AppCompatTextView} title.
     */
    private final AppCompatTextView titleView;
    /**
     * Inner field {@link LinearLayoutCompat} container.
     */
    private final LinearLayoutCompat fieldContainer;
    /**
     * Data {@link AppCompatEditText} entry field.
     */
    private final AppCompatEditText inputField;
    /**
     * {@link IdentityFieldType} rendered pick options adapter.
     */
    private PickerAdapter adapter;
    /**
     * Form validation {@link AppCompatButton} submit button.
     */
    private final AppCompatButton submitButton;

    IdentityMessageHolder(@NonNull View view) {
        super(view);

        contentCard = view.findViewById(R.id.crisp_message_content);

        // Prepare picker list
        pickContainer = view.findViewById(R.id.crisp_pick_identity_message);
        pickerList = view.findViewById(R.id.crisp_picker_pick_identity_message);
        // Only the first item gets no top gap, so the 8dp SPACING sits between options and never
        // above the list.
        pickerList.addItemDecoration(new SpacingDecoration(SPACING));

        // Prepare text asking inner container
        askContainer = view.findViewById(R.id.crisp_ask_identity_message);
        backButton = view.findViewById(R.id.crisp_back_button_ask_identity_message);
        // Going back clears the selected option and the typed text, so a later pick always starts
        // from an empty field.
        backButton.setOnClickListener(this::onBackClicked);
        titleView = view.findViewById(R.id.crisp_title_ask_identity_message);
        fieldContainer = view.findViewById(R.id.crisp_field_ask_identity_message);
        inputField = view.findViewById(R.id.crisp_text_field_ask_identity_message);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String value = editable.toString();
                // Every keystroke writes the text back into the bound content and persists it, so
                // a recycled or rebound holder can restore the draft through bind; this needs bind
                // to have run first, since identity is null until then.
                identity.setValue(value);
                CrispBus.getInstance().updateContent(messageId, identity, false);
            }
        });
        // Only IME_ACTION_DONE submits; an Enter key arriving as IME_NULL is ignored here.
        inputField.setOnEditorActionListener(this::onEditorAction);
        submitButton = view.findViewById(R.id.crisp_button_field_ask_identity_message);
        submitButton.setOnClickListener(this::onSubmitClicked);

        // Prepare step
        step = Step.PICK;
    }

    /**
     * Back button is clicked.
     *
     * @param view Calling view.
     */
    private void onBackClicked(View view) {
        this.resetToPick();
    }

    /**
     * When ime button is clicked
     *
     * @param v        Thee target view, or null if the ime action is not from a text view(caused by
     *                 a hardware key).
     * @param actionId Identifier of the action.  This will be either the identifier you supplied,
     *                 or {@link EditorInfo#IME_NULL EditorInfo.IME_NULL} if being called due to the
     *                 enter key being pressed.
     * @param event    Keyboard action or null is the event did not originate from a physical
     *                 keyboard
     * @return Always false, to let the input method handle the action too.
     * @see TextView.OnEditorActionListener#onEditorAction(TextView, int, KeyEvent)
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Validate form
            this.submitInput();
            // Returning false even after submitting leaves the action to the input method as well,
            // so the keyboard still gets its default handling.
            return false;
        }
        return false;
    }

    /**
     * Submit button is clicked.
     *
     * @param view Calling view.
     */
    private void onSubmitClicked(View view) {
        // Validate form
        this.submitInput();
    }

    /**
     * Show asking text field for current {@link IdentityFieldType}.
     */
    private void showAskField() {
        pickContainer.setVisibility(View.GONE);
        Resources resources = Crisp.getContext().getResources();
        String title = null;
        String hint = null;
        int inputType = InputType.TYPE_CLASS_TEXT;
        // A step of PICK matches neither case, so the title and hint stay null and the manager is
        // told UNDECIDED.
        SessionData.State.Identity identityMode = SessionData.State.Identity.UNDECIDED;
        switch (this.step) {
            case ASK_EMAIL:
                title = resources.getString(R.string.crisp_chat_chat_message_text_identity_ask_email);
                hint = resources.getString(R.string.crisp_chat_chat_message_text_identity_ask_field_email);
                // The email variation of the text class.
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                identityMode = SessionData.State.Identity.EMAIL;
                break;
            case ASK_PHONE:
                title = resources.getString(R.string.crisp_chat_chat_message_text_identity_ask_phone);
                hint = resources.getString(R.string.crisp_chat_chat_message_text_identity_ask_field_phone);
                inputType = InputType.TYPE_CLASS_PHONE;
                identityMode = SessionData.State.Identity.PHONE;
                break;
        }
        titleView.setText(title);
        inputField.setHint(hint);
        inputField.setInputType(inputType);
        askContainer.setVisibility(View.VISIBLE);
        inputField.requestFocus();
        // The manager's identity mode follows whichever field is on screen; resetToPick sets it
        // back to UNDECIDED.
        CrispBus.getInstance().setIdentity(identityMode);
    }

    /**
     * Reset current interaction state to {@link Step#PICK}.
     */
    private void resetToPick() {
        identity.setSelectedOption(null);
        CrispBus.getInstance().updateContent(this.messageId, identity, false);
        step = Step.PICK;
        askContainer.setVisibility(View.GONE);
        pickContainer.setVisibility(View.VISIBLE);
        // adapter is created in bind, so this must not run before the first bind.
        adapter.refresh();
        // Clearing the field also fires afterTextChanged, which stores an empty value in the
        // content.
        inputField.setText("");
        CrispBus.getInstance().setIdentity(SessionData.State.Identity.UNDECIDED);
    }

    /**
     * Validate {@link #inputField} value depending on current {@link #step} and submit it if valid.
     */
    private void submitInput() {
        Editable userInput = inputField.getText();
        // Invalid input is dropped with no message and the step stays as it is, so the user can
        // correct it and submit again.
        if (userInput == null) {
            return;
        }
        String value = userInput.toString();
        // While step is PICK nothing is submitted, even if the field holds text.
        switch (this.step) {
            case ASK_EMAIL:
                if (DurationFormat.isValidEmail(value)) {
                    CrispBus.getInstance().setEmail(value);
                }
                break;
            case ASK_PHONE:
                if (DurationFormat.isValidPhone(value)) {
                    CrispBus.getInstance().setPhone(value);
                }
                break;
        }
    }

    /**
     * Apply current theme colors.
     */
    private void applyTheme() {
        Theme.ThemeColor themeColor = Theme.ThemeColor.getThemeColor();
        int regularColor = themeColor.getRegular();
        int shade700Color = themeColor.getShade700();
        // The back and submit buttons show the same border, each with its own drawable instance.
        Drawable backgroundDrawable = new BorderDrawable(shade700Color, 2.0F);
        contentCard.setCardBackgroundColor(regularColor);
        Drawable fieldBackgroundDrawable = new BorderDrawable(
                Crisp.getContext().getResources().getColor(R.color.crisp_chat_messages_field_theirs_textfield_background),
                2.0F);
        fieldContainer.setBackground(fieldBackgroundDrawable);
        backButton.setBackgroundDrawable(backgroundDrawable);
        inputField.setHintTextColor(regularColor);
        submitButton.setBackgroundDrawable(new BorderDrawable(shade700Color, 2.0F));
    }

    /**
     * One of the given identity fields types was selected.
     *
     * @param fieldType The selected {@link IdentityFieldType}
     */
    public final void onIdentityTypeSelected(IdentityFieldType fieldType) {
        identity.setSelectedType(fieldType);
        CrispBus.getInstance().updateContent(this.messageId, identity, false);

        Step lastStep = step;
        // Field types other than EMAIL and PHONE leave step unchanged, and the ask field is still
        // shown for the old step.
        switch (fieldType) {
            case EMAIL:
                step = Step.ASK_EMAIL;
                break;
            case PHONE:
                step = Step.ASK_PHONE;
                break;
        }
        // Text is kept when the same type is picked again and cleared only when switching between
        // email and phone.
        if (lastStep != step) {
            inputField.setText("");
        }
        showAskField();
    }

    /**
     * One of the given values was selected.
     *
     * @param option The selected option
     */
    @Override
    public void onOptionSelected(IdentityContent.IdentityOption option) {
        identity.setSelectedOption(option);
        CrispBus.getInstance().updateContent(this.messageId, identity, false);
        // The match is on the option's type string against each field type's label; an unmatched
        // type keeps the previous step.
        if (IdentityFieldType.EMAIL.getLabel().equals(option.getType())) {
            this.step = Step.ASK_EMAIL;
        } else if (IdentityFieldType.PHONE.getLabel().equals(option.getType())) {
            this.step = Step.ASK_PHONE;
        }
        showAskField();
    }

    /**
     * Bind to an identity message.
     *
     * @param identity  {@link IdentityContent} object associated
     * @param messageId identity message's identifier
     */
    final void bind(IdentityContent identity, long messageId) {
        this.identity = identity;
        this.messageId = messageId;
        applyTheme();

        // Prepare picker list
        List<IdentityContent.IdentityOption> values = identity.getOptions();
        adapter = new PickerAdapter(values, this);
        pickerList.setAdapter(adapter);

        // Prepare text asking inner container
        String value = identity.getValue();
        // The saved draft is restored before any option is auto-selected, and onOptionSelected
        // does not clear it.
        inputField.setText(value);
        // A single option skips the pick step entirely; otherwise the first option already marked
        // selected restores the ask step.
        if (values.size() == 1) {
            this.onOptionSelected(values.get(0));
        } else {
            // The pick step shows unless an option is selected, whatever an earlier bind of this
            // recycled holder left.
            step = Step.PICK;
            askContainer.setVisibility(View.GONE);
            pickContainer.setVisibility(View.VISIBLE);
            for (IdentityContent.IdentityOption option : values) {
                if (option.isSelected()) {
                    this.onOptionSelected(option);
                    break;
                }
            }
        }
    }

    /**
     * {@link RecyclerView.ItemDecoration} item view margins spacing.
     */
    private static final class SpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * Spacing offset.
         */
        private final int offset;

        /**
         * Constructor.
         *
         * @param offset Spacing offset.
         */
        SpacingDecoration(int offset) {
            this.offset = offset;
        }

        /**
         * Compute margin offsets for the given view.
         *
         * @param rect   Rectangle representing the container.
         * @param view   Target view.
         * @param parent Parent {@link RecyclerView}.
         * @param state  Current layout state.
         */
        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the top edge is offset; bottom is forced to 0, so gaps never double up between
            // rows.
            rect.bottom = 0;
            // Add top margin only for views other than the first
            if (parent.getChildAdapterPosition(view) == 0) {
                rect.top = 0;
            } else {
                rect.top = this.offset;
            }
        }
    }
}
