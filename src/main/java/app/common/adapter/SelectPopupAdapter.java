/*
 * Lists plain strings for a selection popup and highlights the row whose adapter position equals
 * selectedPosition. Rows that are not selected are reset to the normal text color and background.
 */
package app.common.adapter;

import androidx.core.content.ContextCompat;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galbevo.commonbase.widget.HcRelativeLayout;
import com.galbevo.commonbusiness.R;

public final class SelectPopupAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * -1 matches no adapter position, so every row is drawn unselected until a position is set.
     */
    public int selectedPosition = -1;

    @Override
    public void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tvContent, item);
        HcRelativeLayout view = helper.getView(R.id.rlContainer);
        // Both branches set the text color and the background, so a reused view never keeps a
        // highlight from the row it showed before.
        if (selectedPosition == helper.getAdapterPosition()) {
            helper.setTextColor(R.id.tvContent, ContextCompat.getColor(getContext(), R.color.common_theme_color));
            view.setSolidColor(Color.parseColor("#1af12d28"));
            view.applyBackground();
        } else {
            helper.setTextColor(R.id.tvContent, ContextCompat.getColor(getContext(), R.color.custom_light_txt_color));
            view.setSolidColor(ContextCompat.getColor(getContext(), R.color.common_bg));
            view.applyBackground();
        }
    }

    /**
     * Stores the index only; rows are redrawn only after the caller notifies the adapter of the
     * change.
     */
    public final void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public final int getSelectedPosition() {
        return selectedPosition;
    }
    public SelectPopupAdapter() {
        super(R.layout.business_popup_item_select, null);
    }
}
