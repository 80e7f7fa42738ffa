/*
 * Binds trade records into list rows. Each row gets a description built from settle type, channel
 * and card tail, a reformatted creation time, and a status name colored by outcome. VIP markers
 * and the formatted amount complete the row.
 */
package app.trade.adapter;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galbevo.commonbase.entity.CommonEnum;
import com.galbevo.trade.R;
import com.galbevo.trade.entity.TradeInfo;

import base.adapter.BaseListAdapter;
import base.util.AmountUtil;
import base.util.DateUtil;

import java.util.Objects;

public final class TradeListAdapter extends BaseListAdapter<TradeInfo, BaseViewHolder> {

    @Override
    public void convert(BaseViewHolder holder, TradeInfo tradeInfo) {
        CommonEnum settleType = tradeInfo.getSettleType();
        CommonEnum channel = tradeInfo.getChannel();
        CharSequence cardNum = tradeInfo.getCardNum();
        // For settle type "A", channel "B" and card "1234" the text is "A B消费 尾号1234"; an empty or
        // null card number drops the tail.
        holder.setText(R.id.tvDesc, (settleType != null ? settleType.getName() : null) + ' ' + (channel != null ? channel.getName() : null) + "消费 " + (cardNum != null && cardNum.length() != 0 ? "尾号" + tradeInfo.getCardNum() : ""));
        // createTime is turned into a string and reparsed from yyyyMMddHHmmss into yyyy-MM-dd
        // HH:mm:ss.
        holder.setText(R.id.tvCreateTime, DateUtil.convertFormat(String.valueOf(tradeInfo.getCreateTime()), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
        holder.setText(R.id.tvTradeStatus, tradeInfo.getTransStatus().getName());
        // isSuccess 0 uses the error color and 1 the normal text color; any other value sets no
        // color.
        switch (tradeInfo.isSuccess()) {
            case 0:
                holder.setTextColor(R.id.tvTradeStatus, ContextCompat.getColor(getContext(), R.color.common_error_color));
                break;
            case 1:
                holder.setTextColor(R.id.tvTradeStatus, ContextCompat.getColor(getContext(), R.color.common_text_color_one));
                break;
        }
        CommonEnum merIsVip = tradeInfo.getMerIsVip();
        // ivSpecial shows only when the VIP id equals 0; a null merIsVip or any other id hides it.
        holder.setGone(R.id.ivSpecial, !Objects.equals(merIsVip != null ? merIsVip.getId() : null, 0));
        // The VIP tag is hidden unless isSVipTrans is true.
        holder.setGone(R.id.tvVipTag, !tradeInfo.isSVipTrans());
        holder.setText(R.id.tvAmount, AmountUtil.formatAmount(tradeInfo.getAmount()));
    }

    public TradeListAdapter() {
        super(R.layout.trade_item_trade_list);
    }

}
