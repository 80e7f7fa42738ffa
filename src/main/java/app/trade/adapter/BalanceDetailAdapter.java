/*
 * Binds balance detail rows into a list with load-more support. Each row shows the title name, the
 * creation date, a signed and colored amount, and a remark carrying the SN.
 */
package app.trade.adapter;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galbevo.trade.R;
import com.galbevo.trade.entity.BalanceDetailBean;

import base.adapter.BaseListAdapter;
import base.util.AmountUtil;

public final class BalanceDetailAdapter extends BaseListAdapter<BalanceDetailBean, BaseViewHolder> implements LoadMoreModule {

    public BalanceDetailAdapter() {
        super(R.layout.trade_item_balance_list);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, BalanceDetailBean balanceDetailBean) {
        baseViewHolder.setText(R.id.tvTitle, balanceDetailBean.getTitle().getName());
        baseViewHolder.setText(R.id.tvTime, balanceDetailBean.getCreateDate());
        // Type 200 shows the amount with a plus sign in the normal text color; every other type,
        // unknown ones included, shows a minus sign in the error color.
        if (balanceDetailBean.getType() == 200) {
            baseViewHolder.setText(R.id.tvAmount, "+" + AmountUtil.formatBalance(balanceDetailBean.getTradeAmount()));
            baseViewHolder.setTextColor(R.id.tvAmount, ContextCompat.getColor(getContext(), R.color.common_text_color_one));
        } else {
            baseViewHolder.setText(R.id.tvAmount, "-" + AmountUtil.formatBalance(balanceDetailBean.getTradeAmount()));
            baseViewHolder.setTextColor(R.id.tvAmount, ContextCompat.getColor(getContext(), R.color.common_error_color));
        }
        // A null SN leaves empty parentheses in the remark, e.g. 备注:SN号().
        String sn = balanceDetailBean.getSn();
        baseViewHolder.setText(R.id.tvRemark, "备注:SN号(" + (sn == null ? "" : sn) + ')');
    }
}
