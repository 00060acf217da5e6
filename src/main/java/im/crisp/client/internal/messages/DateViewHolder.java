/*
 * Shows a date separator row in the message list: bind formats the given date with DateFormatter
 * and puts the result in the row's text view.
 */
package im.crisp.client.internal.messages;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.utils.DateFormatter;

import java.util.Date;

final class DateViewHolder extends RecyclerView.ViewHolder {
    private final TextView dateText;

    DateViewHolder(@NonNull final View view) {
        super(view);
        dateText = view.findViewById(R.id.crisp_date);
    }

    final void bind(@NonNull final Date date) {
        dateText.setText(DateFormatter.formatDate(date));
    }
}
