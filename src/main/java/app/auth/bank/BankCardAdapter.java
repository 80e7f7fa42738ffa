/*
 * Binds each BankInfo row of the bank card list to the auth_item_bank_card layout. The card
 * background takes a color from a fixed six-color palette, chosen by adapter position. The bank
 * name and card number are shown as text, and setSignMode decides whether binding reveals tvSing.
 */
package app.auth.bank;

import android.graphics.Color;
import android.view.View;

import base.adapter.BaseListAdapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galbevo.auth.R;
import com.galbevo.auth.entity.BankInfo;
import com.galbevo.commonbase.widget.HcRelativeLayout;
import com.galbevo.commonbase.widget.HcTextView;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

/**
 * 绑定的银行卡列表Adapter
 */
public final class BankCardAdapter extends BaseListAdapter<BankInfo, BaseViewHolder> {

    /**
     * Only the value 1 makes convert show tvSing; any other value leaves that view untouched.
     */
    public int signMode;
    public ArrayList<String> bankColors;

    public BankCardAdapter() {
        super(R.layout.auth_item_bank_card);
        bankColors = CollectionsKt.arrayListOf("#FFF44355", "#FF497CF7", "#FF29AE65", "#FFFF8B3F", "#FF8343E5", "#FF6B6B6B");
    }

    @Override
    public void convert(BaseViewHolder holder, BankInfo item) {
        // Position 7 maps to 7 % 6 = 1, the second color; the divisor 6 matches the six entries in
        // bankColors.
        HcRelativeLayout view = (HcRelativeLayout) holder.getView(R.id.rlBankBg);
        // Background color cycles through the six card colors by position
        view.setSolidColor(Color.parseColor(bankColors.get(holder.getAdapterPosition() % 6)));
        view.applyBackground();
        holder.setText(R.id.tvBankName, item.getBank());
        holder.setText(R.id.tvBankCardNo, item.getCardNo());
        if (signMode == 1) {
            HcTextView textView = (HcTextView) holder.getView(R.id.tvSing);
            textView.setVisibility(View.VISIBLE);
        }
    }

    public final void setSignMode(int mode) {
        signMode = mode;
    }
}
