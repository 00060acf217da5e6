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

/**
 * Round button for one contact channel, sized in dp and tinted from the current theme color.
 */
final class ChannelViewHolder extends RecyclerView.ViewHolder {
    private static final int ICON_SIZE = 30;
    private static final int MARGIN = 6;
    private static final int MARGIN_SMALL = 4;

    private final AppCompatImageButton avatar;

    ChannelViewHolder(@NonNull final View itemView) {
        super(itemView);

        avatar = itemView.findViewById(R.id.crisp_image_channel);
    }

    private static void onItemClick(final @NonNull Channel.ChannelItem channel,
                                     final @NonNull Activity activity, final View v) {
        channel.open(activity);
    }

    /**
     * The trailing margin is added only when requested; the leading margin is always set. In RTL
     * the two sides swap so spacing follows reading direction.
     */
    private void applyMargins(final boolean short_margin) {
        final int size = (int) DensityUtils.dpToPx(ICON_SIZE);
        final int margin = (int) DensityUtils.dpToPx(MARGIN);
        final int small_margin = (int) DensityUtils.dpToPx(short_margin ? MARGIN_SMALL : 0);

        final RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        if (DensityUtils.isRtl())
            params.setMargins(small_margin, 0, margin, 0);
        else
            params.setMargins(margin, 0, small_margin, 0);
        avatar.setLayoutParams(params);
    }

    /**
     * Called again on recycled holders, so every visual property and the click listener are set
     * here each time. A zero icon leaves the previous image in place.
     */
    final void bind(final @NonNull Activity activity, final @NonNull Channel.ChannelItem channel) {
        final int icon = channel.getIcon();
        if (icon != Resources.ID_NULL)
            avatar.setImageResource(icon);

        applyMargins(channel.getType() == Channel.ChannelType.HELPDESK);

        // With no context, icon, margins and click still apply but background and tints are left
        // as they were.
        final Context context = Crisp.getContext();
        if (context != null) {
            final Resources res = context.getResources();
            final int white = res.getColor(R.color.crisp_white_regular);
            final int theme_color = Theme.ThemeColor.getThemeColor().getShade600();

            // Pressed state must come first, since a ColorStateList takes the first matching entry
            // and the empty set matches everything.
            final int[][] states = {new int[]{android.R.attr.state_pressed}, new int[]{}};

            avatar.setBackgroundDrawable(new BorderDrawable(white, ICON_SIZE));

            final int[] background_tints, color_icon_tints;
            // HELPDESK shows white with theme-colored content at rest and inverts when pressed;
            // other channels do the opposite.
            if (channel.getType() == Channel.ChannelType.HELPDESK) {
                background_tints = new int[]{white, theme_color};
                color_icon_tints = new int[]{theme_color, white};
            } else {
                background_tints = new int[]{theme_color, white};
                color_icon_tints = new int[]{white, theme_color};
            }
            final ColorStateList background = new ColorStateList(states, background_tints);
            ImageViewCompat.setImageTintList(avatar, background);
            final ColorStateList tintList = new ColorStateList(states, color_icon_tints);
            ViewCompat.setBackgroundTintList(avatar, tintList);
        }

        avatar.setOnClickListener(v -> onItemClick(channel, activity, v));
    }

}
