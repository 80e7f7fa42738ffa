package app.business.widget.upload;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.ComponentActivity;

/**
 * A photo upload widget: shows the photo and, on a tap, lets the user take or pick one, which its
 * controller uploads.
 */
public final class PhotoUploadView extends FrameLayout {

    private final PhotoUploadCallback controller;

    public PhotoUploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller = new PhotoUploadCallback((ComponentActivity) context, image);
        setOnClickListener(v -> controller.selectPhoto());
    }

    public PhotoUploadCallback getController() {
        return controller;
    }
}
