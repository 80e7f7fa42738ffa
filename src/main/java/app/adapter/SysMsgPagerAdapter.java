/*
 * Supplies one page per SysMsgBean in the list it is given. For each page it inflates the notice
 * item layout, then fills the title and content text views from the bean at that position.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbevo.kuaiqianbiz.R;
import com.galbevo.kuaiqianbiz.entity.SysMsgBean;

import java.util.List;

/**
 * The pages of the home notice popup: one notice, title and content, per page.
 */
public final class SysMsgPagerAdapter extends RecyclerView.Adapter<SysMsgPagerAdapter.MsgHolder> {
    /**
     * The list is kept by reference, not copied, so getItemCount follows its current size. Whoever
     * changes the list must notify the adapter.
     */
    public final List<SysMsgBean> datas;

    public SysMsgPagerAdapter(List<SysMsgBean> datas) {
        this.datas = datas;
    }

    @Override
    public MsgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MsgHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_sys_msg, parent, false));
    }

    @Override
    public void onBindViewHolder(MsgHolder holder, int position) {
        SysMsgBean bean = datas.get(position);
        holder.tvTitle.setText(bean.getTitle());
        holder.tvContent.setText(bean.getContent());
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Finds the two text views once per inflated page, so each later bind only sets their text.
     */
    public static final class MsgHolder extends RecyclerView.ViewHolder {
        public final TextView tvTitle;
        public final TextView tvContent;

        public MsgHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvContent = itemView.findViewById(R.id.tvContent);
        }
    }
}
