/*
 * Feeds banner items into a banner view. Each page inflates one image view, pads it horizontally,
 * and loads the item's guide background image into it, plain or through loadRounded depending on
 * style.
 */
package app.trade.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galbevo.commonbusiness.R;
import com.galbevo.trade.entity.DrainageBean;
import com.youth.banner.adapter.BannerAdapter;

import base.core.AppContext;
import base.util.ImageLoader;
import base.adapter.BannerHolder;

import java.util.List;

public final class DrainageBannerAdapter extends BannerAdapter<DrainageBean, BannerHolder> {

	// 0 loads the plain image, otherwise a dimension resource passed to the image loader
	public int style;

	@Override
	public void onBindView(BannerHolder holder, DrainageBean drainageBean, int position, int size) {
		// dp_15 in pixels is reapplied as left and right padding on every bind; a null holder or
		// image view only skips the padding.
		int px = AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.dp_15);
		if (holder != null) {
			ImageView imageView = holder.getImageView();
			if (imageView != null) {
				imageView.setPadding(px, 0, px, 0);
			}
		}
		// Style 0 loads the plain image; any other value is read as a dimension resource id, and
		// its pixel size is passed to loadRounded.
		if (style == 0) {
			// A null item or holder passes a null url or view to the loader instead of returning
			// early.
			ImageLoader.load(drainageBean != null ? drainageBean.getGuideBackImgUrl() : null, holder != null ? holder.getImageView() : null);

		} else {
			String guideBackImgUrl;
			if (drainageBean != null) {
				guideBackImgUrl = drainageBean.getGuideBackImgUrl();
			} else {
				guideBackImgUrl = null;
			}
			ImageLoader.loadRounded(guideBackImgUrl, holder != null ? holder.getImageView() : null, AppContext.getInstance().getResources().getDimensionPixelSize(this.style));
		}
	}

	public DrainageBannerAdapter(List<DrainageBean> list, int style) {
		super(list);
		this.style = style;
	}

	@Override
	public BannerHolder onCreateHolder(ViewGroup parent, int viewType) {
		// With attachToRoot false, the parent only supplies layout params and the banner attaches
		// the view itself.
		View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_banner_img, parent, false);
		return new BannerHolder(inflate);
	}

}
