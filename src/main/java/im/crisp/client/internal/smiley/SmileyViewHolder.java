/*
 * Shows one smiley image in a row and, when tapped, reports that smiley through the CrispBus
 * singleton.
 */
package im.crisp.client.internal.smiley;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.bus.CrispBus;
import im.crisp.client.internal.utils.Smiley;

final class SmileyViewHolder extends RecyclerView.ViewHolder {

    private final AppCompatImageView smileyImage;

    SmileyViewHolder(@NonNull View itemView) {
        super(itemView);

        smileyImage = itemView.findViewById(R.id.crisp_image_smiley);
    }

    private static void onSmileyClick(Smiley smiley, View v) {
        CrispBus.getInstance().notifySmiley(smiley);
    }

    final void bind(@NonNull Smiley smiley) {
        smileyImage.setImageResource(smiley.getDrawableResId());
        // bind replaces the listener every time, so a reused row reports the smiley it currently
        // shows.
        smileyImage.setOnClickListener(v -> onSmileyClick(smiley, v));

    }

}
