/*
 * Lists selectable options for a RecyclerView in one of two modes. In picker mode, a choice from a
 * picker message is written back into the message content and sent through the bus. In identity
 * mode, a plain list of identity options reports selections to a caller-supplied listener. Each
 * row is a PickerOptionHolder that reports a checked option to the listener fixed at construction.
 * In picker mode, once any choice is selected, every row is drawn as answered and stops taking
 * input.
 */
package im.crisp.client.internal.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.bus.CrispBus;
import im.crisp.client.internal.content.IdentityContent;

import java.util.Collections;
import java.util.List;

public class PickerAdapter extends RecyclerView.Adapter implements PickerOptionHolder.OptionListener {

    private enum PickerMode {PICKER_MESSAGE, IDENTITY_MESSAGE}

    private final PickerMode mode;
    private final PickerOptionHolder.OptionListener listener;
    private final long messageId;
    private final List<IdentityContent.IdentityOption> identityOptions;
    private IdentityContent content;
    /**
     * Set to true once any choice is selected, either in the content at construction or by a
     * click; nothing in this class sets it back to false.
     */
    private boolean answered;

    public PickerAdapter(IdentityContent content, long messageId) {
        this.mode = PickerMode.PICKER_MESSAGE;
        // In picker mode the adapter itself handles selections made in its rows.
        this.listener = this;
        this.messageId = messageId;
        this.content = content;

        // Check if some option has been selected
        for (IdentityContent.IdentityOption option : content.getChoices()) {
            if (option.isSelected()) {
                this.answered = true;
                break;
            }
        }

        this.identityOptions = Collections.emptyList();
    }

    public PickerAdapter(List<IdentityContent.IdentityOption> options, PickerOptionHolder.OptionListener listener) {
        this.mode = PickerMode.IDENTITY_MESSAGE;
        this.listener = listener;
        this.identityOptions = options;
        // Identity mode has no content. onOptionSelected would fail on the null content, so
        // selections must go to the supplied listener instead.
        this.messageId = -1;
        // Identity mode has no content. onOptionSelected would fail on the null content, so
        // selections must go to the supplied listener instead.
        this.content = null;
        this.answered = false;
    }

    public final void refresh() {
        // Only identity mode redraws here; picker mode redraws itself in onOptionSelected.
        if (mode == PickerMode.IDENTITY_MESSAGE) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onOptionSelected(IdentityContent.IdentityOption option) {
        // Marks the option as selected in the content, redraws every row with answered set so all
        // rows become disabled, then sends the updated content for this message id.
        this.content.select(option);
        answered = true;
        notifyDataSetChanged();
        CrispBus.getInstance().updateContent(messageId, this.content);
    }

    @Override
    public int getItemCount() {
        switch (mode) {
            case PICKER_MESSAGE:
                return this.content.getChoices().size();
            case IDENTITY_MESSAGE:
                return identityOptions.size();
            default:
                return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        switch (mode) {
            case PICKER_MESSAGE:
                ((PickerOptionHolder) holder).bind(content.getChoices().get(position), answered);
                break;
            case IDENTITY_MESSAGE:
                ((PickerOptionHolder) holder).bind(identityOptions.get(position), answered);
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_row_message_content_picker, parent, false);
        return new PickerOptionHolder(view, listener);
    }
}
