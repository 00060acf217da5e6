package im.crisp.client.internal.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import im.crisp.client.R;

/**
 * The loading dialog shown until the first session load. It cannot be cancelled: ChatFragment
 * dismisses it.
 */
public final class DeadDialog extends DialogFragment {

    @NonNull
    public static DeadDialog create() {
        DeadDialog dialog = new DeadDialog();
        // Back presses and touches outside do not dismiss it; it closes only when code dismisses
        // it.
        dialog.setCancelable(false);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setView(R.layout.crisp_dialog_loading)
                .create();
    }
}
