/*
 * Binds withdrawal records into a list with load-more support. Each row shows the formatted
 * amount, the status name colored by status id, the target bank with its card number, and the
 * creation date.
 */
package app.trade.adapter;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galbevo.trade.R;
import com.galbevo.trade.entity.WithdrawRecordBean;

import base.adapter.BaseListAdapter;
import base.util.AmountUtil;

public final class WithdrawListAdapter extends BaseListAdapter<WithdrawRecordBean, BaseViewHolder> implements LoadMoreModule {

    public WithdrawListAdapter() {
        super(R.layout.trade_item_withdraw_list);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, WithdrawRecordBean withdrawRecordBean) {
        baseViewHolder.setText(R.id.tvAmount, AmountUtil.formatAmount(withdrawRecordBean.getTradeAmount()));
        baseViewHolder.setText(R.id.tvTradeStatus, withdrawRecordBean.getTradeStatus().getName());
        // Status id 0 uses the alert color, 1 the error color and 2 the right color; any other id
        // sets no color.
        int statusId = withdrawRecordBean.getTradeStatus().getId();
        if (statusId != 0) {
            if (statusId != 1) {
                if (statusId == 2) {
                    baseViewHolder.setTextColor(R.id.tvTradeStatus, ContextCompat.getColor(getContext(), R.color.common_right_color));
                }
            } else {
                baseViewHolder.setTextColor(R.id.tvTradeStatus, ContextCompat.getColor(getContext(), R.color.common_error_color));
            }
        } else {
            baseViewHolder.setTextColor(R.id.tvTradeStatus, ContextCompat.getColor(getContext(), R.color.common_alert_color));
        }
        // For bank "X" and card "1234" the line reads 提现到X（1234）, with full-width parentheses.
        baseViewHolder.setText(R.id.tvBank, "提现到" + withdrawRecordBean.getSettleBankName() + "（" + withdrawRecordBean.getSettleBankCardNo() + "）");
        baseViewHolder.setText(R.id.tvTime, withdrawRecordBean.getCreateDate());
    }
}
