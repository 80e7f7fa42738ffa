/*
 * Blocking consent dialog: tapping outside and pressing the back key are both disabled, so closing
 * is left to the listener the caller passes to setClickListener. The constructor asks
 * StaticResourceLoader for the agreement resources and builds the consent text with three tappable
 * agreement titles. Each title's span reads its bean field at tap time and opens the
 * "/business/commonWeb" route with that bean's value as the path. A tap therefore does nothing
 * while its bean is still null.
 */
package svip.popup;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import razerdp.basepopup.BasePopupWindow;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.resource.AppStaticData;
import app.resource.StaticResourceLoader;

import com.galbevo.commonbusiness.entity.StaticCommonBean;
import com.galbevo.kuaiqianbiz.R;

public final class PrivacyPopup extends BasePopupWindow {
    public StaticCommonBean agreementOne;

    public StaticCommonBean userAgreement;


    public StaticCommonBean agreementTwo;

    public StaticCommonBean agreementThree;

    public TextView contentView;

    public PrivacyPopup(Context context) {
        super(context);
        setPopupGravity(Gravity.CENTER);
        setOutSideDismiss(false);
        setBackPressEnable(false);
        View view = findViewById(R.id.tvContent);
        contentView = (TextView)view;
        // The callback fills the four bean fields. The spans built by loadContent do not capture
        // these fields, so beans that arrive later are still used.
        StaticResourceLoader.loadStaticResources(new StaticResourceLoader.ResourcesCallback() {
            @Override
            public final void onResourcesLoaded(AppStaticData appData) {
                // Span one opens agreementOne, span two opens agreementTwo and span three opens
                // agreementThree.
                PrivacyPopup.this.agreementOne = appData.getKqMerProtocol();
                PrivacyPopup.this.userAgreement = appData.getKqMerPrivacy();
                PrivacyPopup.this.agreementThree = appData.getKssUserPrivacy();
                PrivacyPopup.this.agreementTwo = appData.getKssUserProtocol();
            }
        });
        loadContent();
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.popup_privacy);
        return view;
    }

    /** Span ranges cover the three bracketed agreement titles in the text. */
    public final void bindAgreementText() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("亲爱的用户，欢迎您选择并使用示例收银助手APP！\n\n我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，在您使用我们的产品前，请务必仔细阅读《甲方商户服务协议》、《示例收银助手用户协议》、《示例收银助手用户隐私协议》的全部内容。" +
                "\n\n您点击同意后，我们将严格按照政策内容使用和保护您的个人信息，如您不同意政策内容，您可以点击退出，我们将停止为您提供示例收银助手服务。");
        // The offsets count the UTF-16 chars of the text above. The first bracketed title starts
        // at 76 and is 10 chars long including its brackets, so its span ends at 86, exclusive.
        // The next two titles run from 87 to 99 and from 100 to 114. Any change to the text must
        // shift these numbers.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                StaticCommonBean bean = agreementOne;
                if(bean != null) {
                    Postcard postcard = ARouter.getInstance().build("/business/commonWeb");
                    // The web page receives the bean's value as its path and the bean's remark as
                    // its title.
                    postcard.withString("path", bean.getResValue());
                    postcard.withString("title", bean.getRemark());
                    postcard.navigation();
                }
            }
        },76,86, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                StaticCommonBean bean = agreementTwo;
                if(bean != null) {
                    Postcard postcard = ARouter.getInstance().build("/business/commonWeb");
                    postcard.withString("path", bean.getResValue());
                    postcard.withString("title", bean.getResName());
                    postcard.navigation();
                }
            }
        },87,99, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                StaticCommonBean bean = agreementThree;
                if(bean != null) {
                    Postcard postcard = ARouter.getInstance().build("/business/commonWeb");
                    postcard.withString("path", bean.getResValue());
                    postcard.withString("title", bean.getResName());
                    postcard.navigation();
                }
            }
        },100,114, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Taps reach the ClickableSpans only because LinkMovementMethod is set on the view right
        // after this line.
        contentView.setText(builder);
        //设置手机能够接受触摸并且进行移动
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Builds the text synchronously in the constructor, without waiting for the resources.
     */
    public final void loadContent() {
        bindAgreementText();
    }

    /**
     * Both buttons get the same listener, and neither one closes the popup by itself. The listener
     * must tell tvClose from tvComplete by view id and close the popup itself.
     */
    public final void setClickListener(View.OnClickListener onClickListener) {
        ((TextView) findViewById(R.id.tvClose)).setOnClickListener(onClickListener);
        ((TextView) findViewById(R.id.tvComplete)).setOnClickListener(onClickListener);
    }
}
