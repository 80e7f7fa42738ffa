/*
 * Shows each banner item as an image, creating item views from a fixed layout and loading the
 * item's resource key into the holder's ImageView. Horizontal padding is applied on every bind,
 * and dimenRes picks between a plain load and a load at a fixed pixel size.
 */
package app.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galbevo.commonbusiness.R;
import com.galbevo.commonbusiness.entity.StaticCommonBean;
import com.youth.banner.adapter.BannerAdapter;

import base.adapter.BannerHolder;
import base.core.AppContext;
import base.util.ImageLoader;

import java.util.List;

public final class BannerImageAdapter extends BannerAdapter<StaticCommonBean, BannerHolder> {

    /**
     * Resource id of a dimension; 0 means no size, anything else must be a valid dimension
     * resource, because it is resolved on every bind.
     */
    public int dimenRes;

    public BannerImageAdapter(List<StaticCommonBean> bannerDatas, int dimenRes) {
        super(bannerDatas);
        this.dimenRes = dimenRes;
    }

    @Override
    public BannerHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_banner_img, parent, false);
        return new BannerHolder(view);
    }

    @Override
    public void onBindView(BannerHolder holder, StaticCommonBean data, int position, int size) {
        // Padding is set again on every bind because holders are reused between items; only left
        // and right get the dp_15 size, top and bottom get 0.
        int paddingSize = AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.dp_15);
        if (holder != null) {
            ImageView imageView = holder.getImageView();
            if (imageView != null) {
                imageView.setPadding(paddingSize, 0, paddingSize, 0);
            }
        }
        if (dimenRes == 0) {
            // A null item or holder is passed on as a null key or view rather than skipped, so
            // ImageLoader receives it as given.
            ImageLoader.loadImage(data != null ? data.getResKey() : null, holder != null ? holder.getImageView() : null);
        } else {
            // The size passed is in pixels: the dimension resource converted for the current
            // display on each bind.
            ImageLoader.loadImageWithSize(data != null ? data.getResKey() : null, holder != null ? holder.getImageView() : null, AppContext.getInstance().getResources().getDimensionPixelSize(dimenRes));
        }
    }
}
