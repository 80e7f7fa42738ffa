/*
 * Binds each IconInfoBean to one home_item_icon row: its picture is loaded from the icon URL into
 * ivIcon through ImageLoader, and its name becomes the text of tvIconName.
 */
package home.adapter;

import base.adapter.BaseListAdapter;
import base.util.ImageLoader;

import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galbevo.kuaiqianbiz.R;
import com.galbevo.kuaiqianbiz.entity.IconInfoBean;

/**
 * The home tab's icon grid: each icon's picture and name.
 */
public final class HomeModel extends BaseListAdapter<IconInfoBean, BaseViewHolder> {
    /**
     * Every row shares the one home_item_icon layout, which is passed once to the base adapter.
     */
    public HomeModel() {
        super(R.layout.home_item_icon);
    }

    @Override
    protected void convert(BaseViewHolder holder, IconInfoBean bean) {
        ImageLoader.loadImage(bean.getIconUrl(), (ImageView) holder.getView(R.id.ivIcon));
        holder.setText(R.id.tvIconName, bean.getIconName());
    }
}
