/*
 * Binds each question row: the subject is numbered from one by its layout position, and the
 * content goes into the answer text.
 */
package app.vip.list;

import base.adapter.BaseListAdapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galbevo.kuaiqianbiz.R;
import com.galbevo.kuaiqianbiz.entity.QuestionListBean;

public final class QuestionAdapter extends BaseListAdapter<QuestionListBean, BaseViewHolder> {
    public QuestionAdapter() {
        super(R.layout.adapter_question_layout);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, QuestionListBean questionListBean) {
        // The row at position 0 shows "1 . " followed by the subject.
        baseViewHolder.setText(R.id.tvQuestion, (baseViewHolder.getLayoutPosition() + 1) + " . " + questionListBean.getSubject());
        baseViewHolder.setText(R.id.tvAnswer, "" + questionListBean.getContent());
    }
}
