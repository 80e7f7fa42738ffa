/*
 * Static wrappers over Glide that tie each request to the target view through Glide.with(view).
 * Every method does nothing when the view is null.
 */
package base.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads pictures into image views with Glide.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void load(String url, ImageView view) {
        if (view != null) {
            Glide.with(view).load(url).into(view);
        }
    }

    /**
     * The same resource shows while the picture loads and again when the load fails.
     */
    public static void load(String url, ImageView view, int placeholderRes) {
        if (view != null) {
            Glide.with(view).load(url).placeholder(placeholderRes).error(placeholderRes).into(view);
        }
    }

    public static void loadImage(String url, ImageView view) {
        load(url, view);
    }

    /**
     * override with one value asks Glide for a square decode of sizePx by sizePx.
     */
    public static void loadImageWithSize(String url, ImageView view, int sizePx) {
        if (view != null) {
            Glide.with(view).load(url).override(sizePx).into(view);
        }
    }

    /**
     * Glide's RoundedCorners rejects a radius below 1, so a radius of 0 or less is raised to 1
     * pixel.
     */
    public static void loadRounded(String url, ImageView view, int radiusPx) {
        if (view != null) {
            Glide.with(view).load(url).apply(RequestOptions.bitmapTransform(new RoundedCorners(Math.max(radiusPx, 1)))).into(view);
        }
    }

    /**
     * Sets the resource directly, without going through Glide.
     */
    public static void loadResource(int res, ImageView view) {
        if (view != null) {
            view.setImageResource(res);
        }
    }
}
