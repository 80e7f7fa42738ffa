/*
 * Lists branch banks, writing each entry's full name from getZbankFullName into tvContent of the
 * auth_item_branch_bank row; the adapter starts with null as its initial list.
 */
package app.auth.bank;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galbevo.auth.R;
import com.galbevo.commonbusiness.entity.BranchBankInfo;

public final class BranchBankAdapter extends BaseQuickAdapter<BranchBankInfo, BaseViewHolder> {

    public BranchBankAdapter() {
        super(R.layout.auth_item_branch_bank, null);
    }

    @Override
    public void convert(BaseViewHolder holder, BranchBankInfo item) {
        holder.setText(R.id.tvContent, item.getZbankFullName());
    }
}
