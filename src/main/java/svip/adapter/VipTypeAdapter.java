package svip.adapter;

import base.util.AmountUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galbevo.kuaiqianbiz.R;
import com.galbevo.kuaiqianbiz.entity.SvipListBean;

/**
 * The SVIP plans of the open-SVIP popup; the row at selectPosition is drawn as selected. The caller
 * moves the selection and refreshes both rows.
 */
public final class VipTypeAdapter extends BaseQuickAdapter<SvipListBean, BaseViewHolder> {
    private int selectPosition;

    public VipTypeAdapter() {
        super(R.layout.adapter_svip_type_layout1);
    }

    @Override
    protected void convert(BaseViewHolder holder, SvipListBean bean) {
        holder.setText(R.id.tv_title, bean.getVipName());
        holder.setText(R.id.tv_price, AmountUtil.formatAmount(bean.getVipPrice()));
        holder.setText(R.id.tv_time, bean.getVipPeriod() + "天");
        holder.itemView.setSelected(selectPosition == holder.getAdapterPosition());
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }
}
