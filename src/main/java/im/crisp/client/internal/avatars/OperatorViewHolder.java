/*
 * Fills one slot of the operator row, which holds both an avatar image and a count label and shows
 * only one of them. Each show method hides the other view before showing its own, so a recycled
 * holder never leaves both visible.
 */
package im.crisp.client.internal.avatars;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.image.ImageCache;
import im.crisp.client.internal.model.MessageAction;
import im.crisp.client.internal.utils.DensityUtils;
import im.crisp.client.internal.utils.BorderDrawable;
import im.crisp.client.internal.utils.Theme;

final class OperatorViewHolder extends RecyclerView.ViewHolder {
    private final AppCompatImageView operatorImage;
    private final AppCompatTextView moreCountText;

    OperatorViewHolder(@NonNull final View view) {
        super(view);

        operatorImage = view.findViewById(R.id.crisp_image_operator);
        moreCountText = view.findViewById(R.id.crisp_text_more);
    }

    final void showMoreCount(final int count) {
        operatorImage.setVisibility(View.GONE);

        moreCountText.setVisibility(View.VISIBLE);
        // The count is the full operator total plus a plus sign, so seven operators give "7+".
        moreCountText.setText(String.valueOf(count) + "+");
        moreCountText.setBackgroundDrawable(
            new BorderDrawable(Theme.ThemeColor.getThemeColor().getShade600(), 32)
        );
    }

    final void showOperator(final MessageAction operator) {
        moreCountText.setVisibility(View.GONE);

        operatorImage.setVisibility(View.VISIBLE);
        // The avatar is loaded at 32 dp converted to pixels, while the count label's
        // BorderDrawable above receives a plain 32.
        final int avatarSize = (int) DensityUtils.dpToPx(32);
        ImageCache.getDefaultInstance().showOperatorAvatar(
                operatorImage,
                avatarSize,
                operator
        );
    }
}
