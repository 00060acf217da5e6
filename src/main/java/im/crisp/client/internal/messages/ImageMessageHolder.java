package im.crisp.client.internal.messages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import im.crisp.client.R;
import im.crisp.client.internal.utils.DensityUtils;
import im.crisp.client.internal.utils.DrawableImageView;

import java.net.URL;

/**
 * Holder for an image message; the image view is built in code and placed inside the content
 * frame.
 */
final class ImageMessageHolder extends MessageViewHolder {

    /** Image preferred width. */
    public static final int imageWidth = (int) DensityUtils.dpToPx(180);

    /** Image preferred height. */
    public static final int imageHeight = (int) DensityUtils.dpToPx(100);

    /** Small spacing value. */
    public static final int smallSpacing = (int) DensityUtils.dpToPx(6);

    /**
     * Preceding message top margin.
     */
    public static final int marginTop = (int) DensityUtils.dpToPx(7);

    /** {@link DrawableImageView} required for image display. */
    private DrawableImageView imageView;

    /**
     * ViewHolder constructor, which should inflate the view structure for appearance.
     *
     * @param context Context object to build {@link DrawableImageView} against.
     * @param view    View that this instance should be bind on.
     */
    ImageMessageHolder(@NonNull Context context, @NonNull View view) {
        super(view);

        // Set up view content
        FrameLayout contentGroup = view.findViewById(R.id.crisp_message_content);
        // The image view fills the content frame, so the frame's own size decides how large the
        // image shows.
        imageView = new DrawableImageView(context);
        contentGroup.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Show an image from internet.
     *
     * @param imageUrl URL of the image to download.
     */
    final void showImage(@NonNull URL imageUrl) {
        // The URL is handed straight to the image view, which takes care of loading it.
        imageView.setImageURL(imageUrl);
    }

    /**
     * See {@link MessageViewHolder#setContentTopMargin(boolean)}.
     */
    @Override
    void setContentTopMargin(boolean previouslyFused) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) content.getLayoutParams();
        // Unlike the base class, a non-fused predecessor gives a positive 7dp gap here and a fused
        // one gives 0, with no negative pull.
        params.setMargins(params.leftMargin, previouslyFused ? 0 : marginTop, params.rightMargin, params.bottomMargin);
        content.setLayoutParams(params);
    }

}
