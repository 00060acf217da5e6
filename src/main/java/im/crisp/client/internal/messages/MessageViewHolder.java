package im.crisp.client.internal.messages;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.image.ImageCache;
import im.crisp.client.internal.model.MessageAction;
import im.crisp.client.internal.utils.DensityUtils;
import im.crisp.client.internal.utils.DurationFormat;

/**
 * Base holder for one chat line, holding the avatar, the content and the read or error status.
 */
class MessageViewHolder extends RecyclerView.ViewHolder {

    /** {@link LinearLayout} container where placing avatar and content layouts. */
    private final LinearLayout messageLine;

    /** {@link AppCompatImageView} of the avatar. */
    protected final AppCompatImageView avatar;

    /** {@link View} of the content. */
    protected final View content;

    /** {@link FrameLayout} group where read and error statuses are contained. */
    private final FrameLayout statusContainer;

    /** {@link LinearLayout} group displayed when error status is needed. */
    private final LinearLayout errorStatus;

    /** {@link LinearLayout} group displayed when read status is needed. */
    private final LinearLayout readStatus;

    /** Whether outgoing content or not. */
    private boolean outgoing;

    /**
     * ViewHolder constructor, which should inflate the view structure for appearance.
     *
     * @param view View that this instance should be bind on.
     */
    MessageViewHolder(@NonNull View view) {
        super(view);

        messageLine = view.findViewById(R.id.crisp_message_line);
        avatar = view.findViewById(R.id.crisp_message_avatar);
        content = view.findViewById(R.id.crisp_message_content);
        statusContainer = view.findViewById(R.id.crisp_message_status);
        errorStatus = view.findViewById(R.id.crisp_message_status_error);
        AppCompatTextView retry = view.findViewById(R.id.crisp_message_status_error_retry);
        // The retry label is run through the formatter once at construction, not on every bind.
        retry.setText(DurationFormat.format(retry.getText().toString()));
        readStatus = view.findViewById(R.id.crisp_message_status_read);
    }

    /**
     * Load avatar in this holder.
     *
     * @param action {@link MessageAction} from which an operator icon is needed.
     */
    final void loadAvatar(MessageAction action) {
        ImageCache cache = ImageCache.getDefaultInstance();
        int loaderSize = (int) DensityUtils.dpToPx(32);
        // The avatar loader is sized at 32dp.
        cache.showOperatorAvatar(avatar, loaderSize, action);
    }

    /**
     * Force displaying or hiding avatar.
     *
     * @param visible Whether avatar should be visible or not.
     */
    void setAvatarVisible(boolean visible) {
        // Outgoing messages never show an avatar, whatever is asked; INVISIBLE keeps its space so
        // the rows stay aligned.
        if (visible && !this.outgoing) {
            avatar.setVisibility(View.VISIBLE);
        } else {
            avatar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Display status container, such as error groups.
     *
     * @param outgoing  Whether the message is outgoing, which the error status needs.
     * @param delivered Whether the message is delivered, which hides the error status.
     */
    final void showStatus(boolean outgoing, boolean delivered) {
        this.updateStatus(false, false, outgoing, delivered);
    }

    /**
     * Update status container, such as error groups or read status.
     *
     * @param read      Whether the read status should be displayed or not.
     * @param lastMatch Whether current message holder is the one to display the read status on.
     * @param outgoing  Whether the message is outgoing, which the error status needs.
     * @param delivered Whether the message is delivered, which hides the error status.
     */
    final void updateStatus(boolean read, boolean lastMatch, boolean outgoing, boolean delivered) {
        // Read status wins over error, and the container shows only on the holder that is the last
        // match.
        if (read) {
            readStatus.setVisibility(View.VISIBLE);
            errorStatus.setVisibility(View.GONE);
            statusContainer.setVisibility(lastMatch ? View.VISIBLE : View.GONE);
        } else if (outgoing && !delivered) {
            errorStatus.setVisibility(View.VISIBLE);
            readStatus.setVisibility(View.GONE);
            // outgoing is always true inside this branch, so the container is always shown.
            statusContainer.setVisibility(outgoing ? View.VISIBLE : View.GONE);
        } else {
            readStatus.setVisibility(View.GONE);
            errorStatus.setVisibility(View.GONE);
            statusContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Align message content to the left or the right.
     *
     * @param outgoing If the given content is about from us.
     */
    void setAlignment(boolean outgoing) {
        this.outgoing = outgoing;
        int gravity = outgoing ? Gravity.END : Gravity.START;
        // The BOTTOM gravity keeps the avatar and content lined up along their bottom edges.
        messageLine.setGravity(gravity | Gravity.BOTTOM);
        avatar.setVisibility(outgoing ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Set the content top margin; when not fused, a negative margin pulls the content
     * closer to the previous message.
     *
     * @param previouslyFused Whether next message should be fused to the current message.
     */
    void setContentTopMargin(boolean previouslyFused) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) content.getLayoutParams();
        // When not fused the margin is -8dp, which pulls the content up toward the previous
        // message; when fused it is 0.
        int marginTop = previouslyFused ? 0 : (int) DensityUtils.dpToPx(-8);
        params.setMargins(params.leftMargin, marginTop, params.rightMargin, params.bottomMargin);
        content.setLayoutParams(params);
        // invalidate only asks for a redraw; the layout update comes from setLayoutParams.
        messageLine.invalidate();
    }

}
