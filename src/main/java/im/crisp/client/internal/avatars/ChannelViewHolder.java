/*
 * Draws one channel as a round icon button: it sets the icon, sizes and spaces the button, colors
 * it from the theme and opens the channel on tap. bind redoes all of this each time a row is
 * reused, except that the icon is set only when the channel provides one. Helpdesk items get
 * inverted colors and an extra trailing margin.
 */
package im.crisp.client.internal.avatars;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.internal.model.Channel;
import im.crisp.client.internal.utils.BorderDrawable;
import im.crisp.client.internal.utils.DensityUtils;
import im.crisp.client.internal.utils.Theme;

final class ChannelViewHolder extends RecyclerView.ViewHolder {
    /**
     * Sizes are in dp and are converted to pixels in applyMargins; ICON_SIZE is also passed
     * unconverted to BorderDrawable.
     */
    private static final int ICON_SIZE = 30;
    private static final int MARGIN = 6;
    private static final int MARGIN_SMALL = 4;

    private final AppCompatImageButton button;

    ChannelViewHolder(@NonNull final View itemView) {
        super(itemView);

        button = itemView.findViewById(R.id.crisp_image_channel);
    }

    private static void onItemClick(final @NonNull Channel.ChannelItem channel,
                                     final @NonNull Activity activity, final View v) {
        channel.open(activity);
    }

    /**
     * Gives the button a square ICON_SIZE box with MARGIN on the leading side and, when
     * shortMargin is true, MARGIN_SMALL on the trailing side, with the two sides swapped for
     * right-to-left layouts. For example, in left-to-right a helpdesk item gets 6 dp left and 4 dp
     * right, and any other item gets 6 dp left and 0 right.
     */
    private void applyMargins(final boolean shortMargin) {
        final int size = (int) DensityUtils.dpToPx(ICON_SIZE);
        final int margin = (int) DensityUtils.dpToPx(MARGIN);
        final int smallMargin = (int) DensityUtils.dpToPx(shortMargin ? MARGIN_SMALL : 0);

        final RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        if (DensityUtils.isRtl())
            params.setMargins(smallMargin, 0, margin, 0);
        else
            params.setMargins(margin, 0, smallMargin, 0);
        button.setLayoutParams(params);
    }

    final void bind(final @NonNull Activity activity, final @NonNull Channel.ChannelItem channel) {
        final int icon = channel.getIcon();
        if (icon != Resources.ID_NULL)
            button.setImageResource(icon);

        applyMargins(channel.getType() == Channel.ChannelType.HELPDESK);

        final Context context = Crisp.getContext();
        // Without a context, the border and tints are skipped, so the button keeps whatever tints
        // an earlier bind gave it.
        if (context != null) {
            final Resources res = context.getResources();
            final int white = res.getColor(R.color.crisp_white_regular);
            final int themeColor = Theme.ThemeColor.getThemeColor().getShade600();

            // The first matching state set wins: pressed takes the first color of each pair, and
            // the empty set matches every other state.
            final int[][] states = {new int[]{android.R.attr.state_pressed}, new int[]{}};

            button.setBackgroundDrawable(new BorderDrawable(white, ICON_SIZE));

            final int[] iconTints, backgroundTints;
            // At rest, helpdesk buttons are theme-filled with a white icon, and they turn white
            // with a themed icon when pressed; other channels do the reverse.
            if (channel.getType() == Channel.ChannelType.HELPDESK) {
                iconTints = new int[]{white, themeColor};
                backgroundTints = new int[]{themeColor, white};
            } else {
                iconTints = new int[]{themeColor, white};
                backgroundTints = new int[]{white, themeColor};
            }
            final ColorStateList iconTint = new ColorStateList(states, iconTints);
            ImageViewCompat.setImageTintList(button, iconTint);
            final ColorStateList backgroundTint = new ColorStateList(states, backgroundTints);
            ViewCompat.setBackgroundTintList(button, backgroundTint);
        }

        // Each bind replaces the earlier listener, so a recycled row opens only the channel it now
        // shows.
        button.setOnClickListener(v -> onItemClick(channel, activity, v));
    }

}
