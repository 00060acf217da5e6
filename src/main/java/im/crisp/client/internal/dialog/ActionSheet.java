/*
 * Builds a one-button alert showing the configured website ID, the current session ID and the
 * socket state. Each is read once, when the dialog is built, so the text does not change while the
 * dialog is open. A missing website or session ID shows the "none" string instead.
 */
package im.crisp.client.internal.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.internal.bus.BusStatus;
import im.crisp.client.internal.event.LoadEvent;
import im.crisp.client.internal.image.ChatSession;

/**
 * The debug sheet: the website ID, the session ID and whether the socket is up, as they are when
 * it opens.
 */
public final class ActionSheet extends DialogFragment {

    @NonNull
    public static ActionSheet create() {
        return new ActionSheet();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String none = getString(R.string.crisp_dialog_debug_none);
        String websiteId = Crisp.getWebsiteId();
        LoadEvent session = ChatSession.getInstance().getSessionEvent();
        // The store holds no LoadEvent before a session is joined, so the ID falls back to null
        // and then to the none text.
        String sessionId = session != null ? session.getSessionId() : null;
        String socket = getString(BusStatus.isConnected()
                ? R.string.crisp_dialog_debug_connected : R.string.crisp_dialog_debug_disconnected);

        // The close button has a null listener, so tapping it only dismisses the dialog.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.crisp_dialog_debug_title)
                .setMessage(getString(R.string.crisp_dialog_debug_info,
                        websiteId != null ? websiteId : none, sessionId != null ? sessionId : none, socket))
                .setPositiveButton(R.string.crisp_dialog_close, null)
                .create();
    }
}
