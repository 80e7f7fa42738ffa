package base.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The holder of a banner page, whose view is its picture.
 */
public class BannerHolder extends RecyclerView.ViewHolder {

    private final ImageView imageView;

    public BannerHolder(View view) {
        super(view);
        imageView = (ImageView) view;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
