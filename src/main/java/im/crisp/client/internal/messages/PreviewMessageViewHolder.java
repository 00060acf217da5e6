/*
 * Renders a chat message as a card that holds a preview: a title row with an optional icon, an
 * optional image with a play overlay, and the message text below. The constructor looks up the
 * child views and adds a DrawableImageView to the image placeholder. bind fills or clears the
 * preview views, and setText fills the text separately, so a caller needs both. Tapping the title
 * or the image opens the message. setAlignment colours the card, text and title according to
 * whether the bubble belongs to the local user, reading the current theme colour on every call.
 */
package im.crisp.client.internal.messages;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ImageViewCompat;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.internal.model.ChatMessage;
import im.crisp.client.internal.utils.BorderDrawable;
import im.crisp.client.internal.utils.DensityUtils;
import im.crisp.client.internal.utils.DrawableImageView;
import im.crisp.client.internal.utils.Smiley;
import im.crisp.client.internal.utils.Theme;

final class PreviewMessageViewHolder extends MessageViewHolder {

    private final CardView messageContent;
    private final TextView text;
    private final FrameLayout imagePreview;
    /**
     * Built in code rather than inflated; it lives inside the placeholder frame, while
     * imagePreview is the outer frame that is shown, hidden and made clickable.
     */
    private final DrawableImageView imageView;
    private final AppCompatImageView playButton;
    private final LinearLayout titleLayout;
    private final AppCompatImageView titleIcon;
    private final AppCompatTextView titleText;

    PreviewMessageViewHolder(@NonNull Context context, @NonNull View itemView) {
        super(itemView);

        messageContent = itemView.findViewById(R.id.crisp_message_content);
        text = itemView.findViewById(R.id.crisp_text_message);
        imagePreview = itemView.findViewById(R.id.crisp_image_preview_message);
        FrameLayout placeholder = itemView.findViewById(R.id.crisp_background_image_preview_message_placeholder);
        imageView = new DrawableImageView(context);
        // MATCH_PARENT in both directions makes the image take the placeholder's full size, so the
        // layout decides how large the preview is.
        placeholder.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        playButton = itemView.findViewById(R.id.crisp_play_image_preview_message);
        titleLayout = itemView.findViewById(R.id.crisp_title_preview_message);
        titleIcon = itemView.findViewById(R.id.crisp_icon_title_preview_message);
        titleText = itemView.findViewById(R.id.crisp_text_title_preview_message);
    }

    /**
     * Opens the message with the context captured when bind ran.
     */
    private static void handleTitleClick(ChatMessage message, Context context, View view) {
        message.open(context);
    }

    private static void handlePreviewClick(ChatMessage message, Context context, View view) {
        message.open(context);
    }

    /**
     * Each branch sets every preview view's visibility, listener and drawable, so nothing from an
     * earlier bind of the same holder stays on screen.
     */
    final void bind(@NonNull Context context, ChatMessage message) {
        // A null message hides the title and image areas and drops their listeners, and a minimum
        // width of 0 lets the text bubble shrink to fit its content.
        if (message == null) {
            titleLayout.setOnClickListener(null);
            titleLayout.setVisibility(View.GONE);
            titleIcon.setImageDrawable(null);
            titleIcon.setVisibility(View.GONE);
            titleText.setText(null);
            imagePreview.setOnClickListener(null);
            imagePreview.setVisibility(View.GONE);
            imageView.setImageDrawable(null);
            playButton.setVisibility(View.GONE);
            text.setMinWidth(0);
        } else {
            if (message.hasIcon()) {
                titleIcon.setImageResource(message.getIconRes());
                titleIcon.setVisibility(View.VISIBLE);
            } else {
                // Without an icon the drawable is cleared and the view is removed from layout, so
                // the title text is not offset by empty space.
                titleIcon.setImageDrawable(null);
                titleIcon.setVisibility(View.GONE);
            }
            titleText.setText(message.getTitle());
            // The lambda captures this message and context; rebinding replaces it, so a tap always
            // opens the message currently shown.
            titleLayout.setOnClickListener(view -> handleTitleClick(message, context, view));
            titleLayout.setVisibility(View.VISIBLE);

            if (message.hasImage()) {
                imageView.setImageURL(message.getImageUrl());
                // The play overlay appears over the image only for playable messages.
                if (message.isPlayable()) {
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    playButton.setVisibility(View.GONE);
                }
                imagePreview.setOnClickListener(view -> handlePreviewClick(message, context, view));
                imagePreview.setVisibility(View.VISIBLE);
            } else {
                imagePreview.setOnClickListener(null);
                imagePreview.setVisibility(View.GONE);
                imageView.setImageDrawable(null);
                playButton.setVisibility(View.GONE);
            }
            // With a preview present the text gets a minimum width of 180dp, converted to pixels,
            // so the bubble is not narrower than that.
            text.setMinWidth((int) DensityUtils.dpToPx(180));
        }
    }

    final void setText(@NonNull String text) {
        // Text passes through Smiley.getSmiledString before it is displayed.
        this.text.setText(Smiley.getSmiledString(text));
    }

    @Override
    void setAlignment(boolean mine) {
        super.setAlignment(mine);

        // The user's own bubble is raised with an elevation of 4; the other side is drawn flat.
        messageContent.setCardElevation(mine ? 4.0f : 0.0f);

        // Resources come from the context held by Crisp, not from the item view.
        final Resources resources = Crisp.getContext().getResources();
        Theme.ThemeColor themeColor = Theme.ThemeColor.getThemeColor();

        int backgroundColor = themeColor.getShade900();
        int accentColor = resources.getColor(R.color.crisp_preview_background);

        messageContent.setCardBackgroundColor(mine ? resources.getColor(R.color.crisp_chat_bubble_mine_background) : themeColor.getRegular());
        text.setTextColor(resources.getColor(mine ? R.color.crisp_chat_bubble_mine_foreground : R.color.crisp_chat_bubble_theirs_foreground));

        // The title's background and foreground colors swap depending on the bubble side
        titleLayout.setBackgroundDrawable(new BorderDrawable(mine ? backgroundColor : accentColor, BorderDrawable.BORDER_MODE));
        // A ColorStateList whose only state set is empty matches every view state, so the icon
        // keeps this tint whether it is pressed or not.
        ImageViewCompat.setImageTintList(titleIcon, new ColorStateList(new int[][]{{}}, new int[]{mine ? accentColor : backgroundColor}));

        // The title text uses the same colour as the icon tint, so both contrast with the border
        // drawable's colour.
        titleText.setTextColor(mine ? accentColor : backgroundColor);
    }
}
