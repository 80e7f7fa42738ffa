package ui.photo.popup;

import android.content.Context;
import android.view.View;

import com.galbevo.commonbusiness.R;

import w.a.c;

public final class PhotoSelectPopup extends c {
    public PhotoSelectPopup(Context context) {
        super(context);
        // 80 is Gravity.BOTTOM
        i0(80);
        e0(true);
        f0(true);
    }

    @Override
    public View b() {
        View view = x(R.layout.business_select_photo_bottom_popup);
        return view;
    }

    /**
     * One listener serves all three rows, so it has to tell them apart by view id: rl_take_photo,
     * rl_album or rl_cancel.
     */
    public final void bindClickListeners(View.OnClickListener onClickListener) {
        C(R.id.rl_take_photo).setOnClickListener(onClickListener);
        C(R.id.rl_album).setOnClickListener(onClickListener);
        C(R.id.rl_cancel).setOnClickListener(onClickListener);
    }
}
