/*
 * Shows a file message as a card with the file name and a download button, colored by whether the
 * message is the user's own. bind sets the name and wires the button to call download on the given
 * ErrorEvent with the given context. setAlignment calls the base version first and then picks the
 * card, text and button colors.
 */
package im.crisp.client.internal.messages;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.internal.content.ErrorEvent;
import im.crisp.client.internal.utils.BorderDrawable;
import im.crisp.client.internal.utils.Theme;

final class FileMessageHolder extends MessageViewHolder {
    private final CardView card;
    private final AppCompatTextView titleText;
    private final AppCompatTextView downloadButton;

    FileMessageHolder(
            @NonNull final View itemView
    ) {
        super(itemView);

        card = itemView.findViewById(R.id.crisp_message_content);
        titleText = itemView.findViewById(R.id.crisp_text_message);
        downloadButton = itemView.findViewById(R.id.crisp_download_message);
    }

    private static void onDownloadClick(final @NonNull ErrorEvent file, final @NonNull Context context,final View v) {
        file.download(context);
    }

    final void bind(@NonNull final Context context, final @NonNull ErrorEvent file) {
        titleText.setText(file.getName());
        // The listener captures this bind's file and context and replaces the previous listener,
        // so a recycled row downloads only its current file.
        downloadButton.setOnClickListener(v -> onDownloadClick(file, context, v));
    }

    @Override
    void setAlignment(final boolean isMine) {
        super.setAlignment(isMine);

        // Own messages are raised with elevation 4, and others lie flat.
        card.setCardElevation(isMine ? 4.0f : 0f);

        final Resources resources = Crisp.getContext().getResources();
        final Theme.ThemeColor themeColor = Theme.ThemeColor.getThemeColor();

        final int theirsForegroundShade900 = themeColor.getShade900();
        final int mineForegroundRegular = resources.getColor(R.color.crisp_theme_black_regular);
        final int theirsBackgroundRegular = resources.getColor(R.color.crisp_preview_background);


        card.setCardBackgroundColor(
                isMine ?
                        resources.getColor(R.color.crisp_chat_bubble_mine_background) :
                        themeColor.getRegular()
        );
        titleText.setTextColor(
                resources.getColor(isMine ?
                        R.color.crisp_chat_bubble_mine_foreground :
                        R.color.crisp_chat_bubble_theirs_foreground)
        );
        // The two sides swap the button's colors: own messages get a black-regular button with
        // preview-background text, and others get a preview-background button with the theme's
        // shade-900 text.
        downloadButton.setBackgroundDrawable(new BorderDrawable(
                isMine ? mineForegroundRegular : theirsBackgroundRegular,
                BorderDrawable.DEFAULT_RADIUS
        ));
        downloadButton.setTextColor(
                isMine ? theirsBackgroundRegular : theirsForegroundShade900
        );
    }
}
