/*
 * Draws one picker option as a checkbox button and reports a check to the listener it was built
 * with. bind switches between two states. In the open state, a centered bordered button can be
 * checked. In the answered state, the button is disabled and shows whether this option was the
 * selected one, with its text aligned to the start and padding mirrored for right-to-left layouts.
 */
package im.crisp.client.internal.messages;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.internal.content.IdentityContent;
import im.crisp.client.internal.utils.BorderDrawable;
import im.crisp.client.internal.utils.DensityUtils;
import im.crisp.client.internal.utils.Smiley;

public class PickerOptionHolder extends RecyclerView.ViewHolder {

    private static final int verticalPadding = (int) DensityUtils.dpToPx(8);
    private static final int horizontalPadding = (int) DensityUtils.dpToPx(16);
    private static final int compactPadding = (int) DensityUtils.dpToPx(8);
    private static final int wideHorizontalPadding = (int) DensityUtils.dpToPx(16);

    private final AppCompatCheckBox checkBox;
    private final OptionListener listener;

    PickerOptionHolder(@NonNull View view, OptionListener listener) {
        super(view);
        // The inflated row's root view must itself be an AppCompatCheckBox, or this cast fails.
        checkBox = (AppCompatCheckBox) view;
        this.listener = listener;
    }

    private void onCheckChanged(IdentityContent.IdentityOption option, CompoundButton buttonView, boolean isChecked) {
        // Unchecks are ignored; only a check reports the option.
        if (isChecked) {
            this.listener.onOptionSelected(option);
        }
    }

    public final void bind(@NonNull IdentityContent.IdentityOption option, boolean answered) {
        checkBox.setText(Smiley.getSmiledString(option.getLabel()));
        Resources resources = Crisp.getContext().getResources();
        int colorNormal = resources.getColor(R.color.crisp_chat_messages_picker_theirs_button_normal_background);
        int colorDisabled = resources.getColor(R.color.crisp_chat_messages_picker_theirs_button_disabled_background);
        if (!answered) {
            // Appearance in default state
            checkBox.setBackgroundDrawable(new BorderDrawable(colorNormal, DensityUtils.dpToPx(2)));
            checkBox.setGravity(Gravity.CENTER_HORIZONTAL);
            checkBox.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            // The listener is set before setChecked(false), so resetting a recycled checked box
            // triggers an uncheck, which onCheckChanged ignores.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(option, buttonView, isChecked));
            checkBox.setChecked(false);
            checkBox.setEnabled(true);
        } else {
            // Appearance in disabled mode
            checkBox.setEnabled(false);
            // The listener is removed before setChecked, so restoring the selected state does not
            // report a new selection.
            checkBox.setOnCheckedChangeListener(null);
            boolean checked = option.isSelected();
            checkBox.setChecked(checked);
            // The selected option keeps the normal border color while the others take the disabled
            // color.
            checkBox.setBackgroundDrawable(new BorderDrawable(checked ? colorNormal : colorDisabled, DensityUtils.dpToPx(2)));
            checkBox.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // Fix layout direction
            boolean isRTL = DensityUtils.isRtl();
            // The start side gets 8 dp and the end side 16 dp. In right-to-left layouts the start
            // is on the right, so left-to-right gives left 8 and right 16, while right-to-left
            // gives left 16 and right 8.
            checkBox.setPadding(isRTL ? wideHorizontalPadding : compactPadding, verticalPadding, isRTL ? compactPadding : wideHorizontalPadding, verticalPadding);
        }
    }

    /**
     * Receives the options the user checks; PickerAdapter implements it for picker messages.
     */
    public interface OptionListener {

        void onOptionSelected(IdentityContent.IdentityOption option);
    }
}
