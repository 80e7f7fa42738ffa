/*
 * Centered dialog whose tips, two titles and two contents all come from one configured text: the
 * resource that getSettleEntryOpenDesc returns from the static resources. The constructor finds
 * all five text views first and only then calls loadConfig. This order matters because the
 * loader's callback passes that resource through applyBean to bindData, which writes into those
 * views. Taps outside do not close the dialog, and both buttons share one listener supplied by the
 * caller.
 */
package svip.popup;

import razerdp.basepopup.BasePopupWindow;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.resource.AppStaticData;
import app.resource.StaticResourceLoader;

import com.galbevo.commonbusiness.entity.StaticCommonBean;
import com.galbevo.kuaiqianbiz.R;

import java.util.List;

public final class MergeAccountPopup extends BasePopupWindow {
    public TextView title1View;

    public TextView title2View;

    public TextView content1View;

    public TextView content2View;

    public TextView tipsView;

    public MergeAccountPopup(Context context) {
        super(context);
        setPopupGravity(Gravity.CENTER);
        setOutSideDismiss(false);
        View view = findViewById(R.id.tvTips);
        tipsView = (TextView)view;
        view = findViewById(R.id.tvTitle1);
        title1View = (TextView)view;
        view = findViewById(R.id.tvTitle2);
        title2View = (TextView)view;
        view = findViewById(R.id.tvContent1);
        content1View = (TextView)view;
        view = findViewById(R.id.tvContent2);
        content2View = (TextView)view;
        loadConfig();
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.popup_merge_account);
        return view;
    }

    /**
     * Static entry point used by the loader callback. It only forwards to bindData, so a null bean
     * stops there with no change.
     */
    public static final void applyBean(MergeAccountPopup target, StaticCommonBean bean) {
        target.bindData(bean);
    }

    /** Fills the texts from the "|"-separated resource value: tips, title 1, content 1, title 2, content 2. */
    public final void bindData(StaticCommonBean bean) {
        // A null bean or a null resource value leaves every text as it is in the layout.
        if(bean != null) {
            String remark = bean.getResValue();
            if (remark != null) {
                // Splits on the literal "|" with no limit. For example, "a|b|c" fills the tips,
                // title 1 and content 1, and leaves the last two views as they were. Parts after
                // the fifth are ignored, and a value with no "|" sets only the tips.
                List parts = StringsKt.split(remark, new String[]{"|"}, false, 0);
                if (parts != null) {
                    int index = 0;
                    for (Object item : parts) {
                        int el = index++;
                        // Guards the counter against wrapping past Integer.MAX_VALUE.
                        // throwIndexOverflow throws, so the throw null after it is never reached.
                        if (el < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }

                        String it = (String)item;
                        switch (el) {
                            case 0:
                                this.tipsView.setText(it);
                                break;
                            case 1:
                                title1View.setText(it);
                                break;
                            case 2:
                                content1View.setText(it);
                                break;
                            case 3:
                                title2View.setText(it);
                                break;
                            case 4:
                                content2View.setText(it);
                        }
                    }
                }

            }
        }
    }

    public final void loadConfig() {
        StaticResourceLoader.loadStaticResources(new StaticResourceLoader.ResourcesCallback() {
            @Override
            public final void onResourcesLoaded(AppStaticData appData) {
                MergeAccountPopup.applyBean(MergeAccountPopup.this, appData.getSettleEntryOpenDesc());
            }
        });
    }

    /**
     * The same listener serves both tvOk and tvCancel, so it must check the view id if the two
     * should act differently.
     */
    public final void setClickListener(View.OnClickListener onClickListener) {
        findViewById(R.id.tvOk).setOnClickListener(onClickListener);
        findViewById(R.id.tvCancel).setOnClickListener(onClickListener);
    }
}
