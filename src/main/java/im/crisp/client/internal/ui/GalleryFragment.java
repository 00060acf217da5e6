package im.crisp.client.internal.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import im.crisp.client.R;
import im.crisp.client.internal.bus.CrispBus;
import im.crisp.client.internal.content.ErrorEvent;
import im.crisp.client.internal.image.ImageCache;
import im.crisp.client.internal.viewer.BitmapImageView;

import java.net.URL;

/**
 * Shows an image file full size over the chat, with controls to download it and to close the
 * gallery. Its root is clickable, so touches never reach the chat below.
 */
public final class GalleryFragment extends Fragment {

    private static final String ARG_NAME = "name";
    private static final String ARG_URL = "url";
    private static final String ARG_TYPE = "type";

    /**
     * Stores the file as its name, URL and type in the arguments, so the fragment can be rebuilt
     * after recreation. onCreateView reads the same three keys.
     */
    @NonNull
    public static GalleryFragment newInstance(@NonNull ErrorEvent file) {
        Bundle args = new Bundle();
        args.putString(ARG_NAME, file.getName());
        args.putSerializable(ARG_URL, file.getUrl());
        args.putString(ARG_TYPE, file.getType());

        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // The cast matches the URL that newInstance put with putSerializable.
        ErrorEvent file = new ErrorEvent(args.getString(ARG_NAME), (URL) args.getSerializable(ARG_URL),
                args.getString(ARG_TYPE));

        View rootView = inflater.inflate(R.layout.crisp_fragment_gallery, container, false);

        // The image is scaled to the view's measured size, so it is drawn only once laid out.
        BitmapImageView imageView = rootView.findViewById(R.id.crisp_image_gallery);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed before loading, so the preview is requested once and not
                // again on later layout passes.
                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ImageCache.getDefaultInstance().showPreview(imageView, file.getUrl());
            }
        });

        // The download uses the clicked view's context.
        rootView.findViewById(R.id.crisp_button_gallery_download).setOnClickListener(v -> file.download(v.getContext()));
        // ChatFragment pops the gallery when the bus reports it closed.
        rootView.findViewById(R.id.crisp_button_gallery_close).setOnClickListener(v -> CrispBus.getInstance().closeGallery());

        return rootView;
    }
}
