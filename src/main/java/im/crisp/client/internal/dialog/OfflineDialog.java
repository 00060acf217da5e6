/*
 * A plain DialogFragment whose create factory takes no arguments and keeps no state, so the dialog
 * builds the same way after the fragment is re-created.
 */
package im.crisp.client.internal.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import im.crisp.client.R;

/**
 * Tells the user that the relay ended the conversation. Its button dismisses it.
 */
public final class OfflineDialog extends DialogFragment {

    @NonNull
    public static OfflineDialog create() {
        return new OfflineDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null button listener is enough because AlertDialog buttons dismiss the dialog on their
        // own.
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.crisp_dialog_offline_message)
                .setPositiveButton(R.string.crisp_dialog_ok, null)
                .create();
    }
}
