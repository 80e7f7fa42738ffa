package app.module.machine.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galbevo.machine.R;
import com.galbevo.machine.entity.RewardPosInfo;

import base.adapter.BaseListAdapter;

/**
 * The devices taking part in a reward activity, each with whether it has achieved the reward.
 */
public final class MachineActAdapter extends BaseListAdapter<RewardPosInfo, BaseViewHolder> {

    public MachineActAdapter() {
        super(R.layout.machine_item_machine_act);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, RewardPosInfo rewardPosInfo) {
        baseViewHolder.setText(R.id.tvSn, "SN号:" + rewardPosInfo.getSn());
        baseViewHolder.setText(R.id.tvStatus, rewardPosInfo.isAchieve() ? "已达标" : "未达标");
    }
}
