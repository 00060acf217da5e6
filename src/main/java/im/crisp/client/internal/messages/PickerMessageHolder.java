/*
 * Shows a picker message as a themed card with its text and a nested list of choices. Each bind
 * creates a new PickerAdapter from the given content and message id, so the choice rows reflect
 * that content's current selection. The spacing decoration is added once in the constructor and
 * puts a gap between consecutive choices.
 */
package im.crisp.client.internal.messages;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.content.IdentityContent;
import im.crisp.client.internal.utils.DensityUtils;
import im.crisp.client.internal.utils.Smiley;
import im.crisp.client.internal.utils.Theme;

final class PickerMessageHolder extends MessageViewHolder {

    /**
     * 8 dp converted to pixels once, when the class loads.
     */
    private static final int spacing = (int) DensityUtils.dpToPx(8);

    private final CardView card;
    private final TextView textView;
    private final RecyclerView pickerList;
    private PickerAdapter pickerAdapter;

    PickerMessageHolder(@NonNull View itemView) {
        super(itemView);
        card = itemView.findViewById(R.id.crisp_message_content);
        textView = itemView.findViewById(R.id.crisp_text_message);
        pickerList = itemView.findViewById(R.id.crisp_picker_message);
        // Added in the constructor rather than in bind, because each addItemDecoration call adds
        // another decoration and recycled holders would stack them.
        pickerList.addItemDecoration(new SpacingDecoration(spacing));
    }

    final void bind(@NonNull IdentityContent content, long messageId) {
        applyTheme();
        textView.setText(Smiley.getSmiledString(content.getText()));
        pickerAdapter = new PickerAdapter(content, messageId);
        pickerList.setAdapter(pickerAdapter);
    }

    private void applyTheme() {
        // Uses the regular shade of the current theme color for the card background.
        int color = Theme.ThemeColor.getThemeColor().getRegular();
        card.setCardBackgroundColor(color);
    }

    private static final class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        SpacingDecoration(int spacing) {
            super();
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = 0;
            // The first row gets no top gap, so the spacing only appears between rows: three
            // choices get top offsets of 0, 8 dp and 8 dp.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
            } else {
                outRect.top = this.spacing;
            }
        }
    }
}
