/*
 * Shows the membership plans as selectable cards and keeps track of one selected card. Every row
 * uses the same layout, picked from three by how many plans there are. convert fills in the name,
 * the formatted price and the period, then paints the card with the selected or the unselected
 * color set. setSelectedPosition moves the selection and rebinds only the two rows it affects.
 * Because selectedPosition starts at 0, the first card is selected until this is changed.
 */
package app.vip.list;

import androidx.core.content.ContextCompat;
import kotlin.text.StringsKt;

import android.widget.TextView;

import base.adapter.MultiTypeAdapter;
import base.util.AmountUtil;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galbevo.commonbase.widget.HcRelativeLayout;
import com.galbevo.commonbase.widget.HcTextView;
import com.galbevo.kuaiqianbiz.R;
import com.galbevo.kuaiqianbiz.entity.SvipListBean;

import java.util.ArrayList;


public final class SvipAdapter extends MultiTypeAdapter<SvipListBean, BaseViewHolder> {
    public int selectedPosition;

    public SvipAdapter() {
        super(new ArrayList());
        // The type numbers 1 to 3 match the values that getItemViewType returns.
        addItemType(1, R.layout.adapter_svip_type_layout1);
        addItemType(2, R.layout.adapter_svip_type_layout2);
        addItemType(3, R.layout.adapter_svip_type_layout3);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SvipListBean svipListBean) {
        // For example, "A·B" gives "B". A name with no dot is used whole, and a null name gives an
        // empty title.
        String vipName = svipListBean.getVipName();
        String str;
        // Part of the name after the middle dot, or empty
        if (vipName == null || (str = StringsKt.substringAfter(vipName, "·", vipName)) == null) {
            str = "";
        }
        baseViewHolder.setText(R.id.tv_title, String.valueOf(str));
        baseViewHolder.setText(R.id.tv_price, String.valueOf(AmountUtil.formatAmount(svipListBean.getVipPrice())));
        StringBuilder sb = new StringBuilder();
        sb.append(svipListBean.getVipPeriod());
        // The period is shown as a number of days, so 30 becomes "30天".
        sb.append("天");
        baseViewHolder.setText(R.id.tv_time, sb.toString());
        HcRelativeLayout hcRelativeLayout = (HcRelativeLayout) baseViewHolder.getView(R.id.rl_l);
        TextView titleView = (TextView) baseViewHolder.getView(R.id.tv_title);
        TextView priceView = (TextView) baseViewHolder.getView(R.id.tv_price);
        HcTextView timeView = (HcTextView) baseViewHolder.getView(R.id.tv_time);
        TextView contentView = (TextView) baseViewHolder.getView(R.id.tv_content);
        // The check compares against getAdapterPosition, so selectedPosition is an adapter
        // position. The early return stops the unselected colors below from overwriting the
        // selected ones.
        if (this.selectedPosition == baseViewHolder.getAdapterPosition()) {
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorFFFFFF));
            priceView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorFFFFFF));
            timeView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorFFFFFF));
            contentView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorFFFFFF));
            hcRelativeLayout.setStrokeColor(ContextCompat.getColor(getContext(), R.color.colorD76032));
            hcRelativeLayout.setSolidColor(ContextCompat.getColor(getContext(), R.color.colorFF794A));
            hcRelativeLayout.applyBackground();
            timeView.setSolidColor(ContextCompat.getColor(getContext(), R.color.colorD7433F));
            timeView.refreshStyle();
            return;
        }
        // Unselected look. It resets every color that the selected branch sets, so a recycled row
        // that was selected is fully repainted.
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.color333333));
        priceView.setTextColor(ContextCompat.getColor(getContext(), R.color.color333333));
        timeView.setTextColor(ContextCompat.getColor(getContext(), R.color.color222222));
        contentView.setTextColor(ContextCompat.getColor(getContext(), R.color.color333333));
        hcRelativeLayout.setSolidColor(ContextCompat.getColor(getContext(), R.color.colorFFEAE0));
        hcRelativeLayout.setStrokeColor(ContextCompat.getColor(getContext(), R.color.colorFFC3A7));
        hcRelativeLayout.applyBackground();
        timeView.setSolidColor(ContextCompat.getColor(getContext(), R.color.colorFFE2C3));
        timeView.refreshStyle();
    }

    /**
     * The position argument is ignored. Two plans give type 2 for both rows, and seven plans give
     * type 3 for all of them.
     */
    @Override
    public int getItemViewType(int i) {
        // Layout is chosen by the number of items, at most 3
        return Math.min(getData().size(), 3);
    }

    public final int getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * An equal value does nothing. Otherwise both the new and the old row are notified; for
     * example, moving from 0 to 2 rebinds rows 2 and 0, so the old card loses its highlight.
     */
    public final void setSelectedPosition(int value) {
        int i = this.selectedPosition;
        if (value != i) {
            this.selectedPosition = value;
            notifyItemChanged(value);
            notifyItemChanged(i);
        }
    }
}
