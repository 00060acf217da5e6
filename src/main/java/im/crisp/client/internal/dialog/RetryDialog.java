package im.crisp.client.internal.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import im.crisp.client.R;

/**
 * Tells the user that the chat could not connect and offers to retry or to close. It cannot be
 * cancelled, so one of the two is always chosen.
 */
public final class RetryDialog extends DialogFragment {

    public interface Callback {
        void onRetry();

        void onClose();
    }

    /**
     * Not kept across a re-creation of the dialog: a re-created dialog's buttons only dismiss it.
     */
    private Callback callback;

    @NonNull
    public static RetryDialog create(@NonNull Callback callback) {
        RetryDialog dialog = new RetryDialog();
        // Kept on the instance rather than in the fragment arguments, which is why a re-created
        // dialog has no callback.
        dialog.callback = callback;
        // Without this, a back press would close the dialog without calling onRetry or onClose.
        dialog.setCancelable(false);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.crisp_dialog_retry_message)
                .setPositiveButton(R.string.crisp_dialog_retry, (dialog, which) -> {
                    // The dialog is dismissed after either listener runs.
                    if (callback != null) callback.onRetry();
                })
                .setNegativeButton(R.string.crisp_dialog_close, (dialog, which) -> {
                    if (callback != null) callback.onClose();
                })
                .create();
    }
}
