/*
 * Bottom-anchored popup with take-photo, album and cancel rows that closes on an outside touch or
 * the back key. The content comes from onCreateContentView, and bindClickListeners gives all three
 * rows one listener.
 */
package ui.photo.popup;

import android.content.Context;
import android.view.View;

import com.galbevo.commonbusiness.R;

import razerdp.basepopup.BasePopupWindow;

public final class PhotoSelectPopup extends BasePopupWindow {
    public PhotoSelectPopup(Context context) {
        super(context);
        // 80 is Gravity.BOTTOM
        setPopupGravity(80);
        setOutSideDismiss(true);
        setBackPressEnable(true);
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.business_select_photo_bottom_popup);
        return view;
    }

    /**
     * The single listener receives clicks from all three rows, so it must tell them apart by view
     * id.
     */
    public final void bindClickListeners(View.OnClickListener onClickListener) {
        findViewById(R.id.rl_take_photo).setOnClickListener(onClickListener);
        findViewById(R.id.rl_album).setOnClickListener(onClickListener);
        findViewById(R.id.rl_cancel).setOnClickListener(onClickListener);
    }
}
