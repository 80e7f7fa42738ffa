// Stand-in for the BasePopup library, 2.x API (razerdp.basepopup.BasePopupWindow), which Maven
// Central does not serve: a full-screen dimmed android.widget.PopupWindow holding the content view
// at the popup gravity.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {

    private final Context context;
    private final View contentView;
    private final FrameLayout root;
    private final Window popup;
    private int gravity = Gravity.CENTER;
    private boolean outSideDismiss = true;
    private boolean backPressEnable = true;

    public BasePopupWindow(Context context) {
        this.context = context;
        root = new FrameLayout(context);
        root.setBackgroundColor(0x99000000);
        contentView = onCreateContentView();
        if (contentView != null) {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            FrameLayout.LayoutParams flp = lp instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) lp
                    : new FrameLayout.LayoutParams(lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT,
                    lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT);
            flp.gravity = gravity;
            root.addView(contentView, flp);
            contentView.setClickable(true);
        }
        root.setOnClickListener(v -> {
            if (outSideDismiss) {
                dismiss();
            }
        });
        popup = new Window(root);
    }

    public abstract View onCreateContentView();

    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, root, false);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return contentView == null ? null : (T) contentView.findViewById(id);
    }

    public BasePopupWindow setPopupGravity(int gravity) {
        this.gravity = gravity;
        if (contentView != null) {
            ((FrameLayout.LayoutParams) contentView.getLayoutParams()).gravity = gravity;
        }
        return this;
    }

    public BasePopupWindow setOutSideDismiss(boolean outSideDismiss) {
        this.outSideDismiss = outSideDismiss;
        return this;
    }

    public BasePopupWindow setBackPressEnable(boolean backPressEnable) {
        this.backPressEnable = backPressEnable;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public PopupWindow getPopupWindow() {
        return popup;
    }

    public View getContentView() {
        return contentView;
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void showPopupWindow() {
        if (!(context instanceof Activity)) {
            return;
        }
        final View anchor = ((Activity) context).getWindow().getDecorView();
        if (anchor.getWindowToken() == null) {
            anchor.post(this::showPopupWindow);
            return;
        }
        if (!popup.isShowing()) {
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void dismiss() {
        popup.dismissNow();
    }

    /** Back presses and outside taps reach dismiss(); the settings decide whether they close it. */
    private final class Window extends PopupWindow {
        private boolean closing;

        Window(View view) {
            super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setOutsideTouchable(false);
        }

        void dismissNow() {
            closing = true;
            try {
                super.dismiss();
            } finally {
                closing = false;
            }
        }

        @Override
        public void dismiss() {
            if (closing || backPressEnable) {
                super.dismiss();
            }
        }
    }
}
