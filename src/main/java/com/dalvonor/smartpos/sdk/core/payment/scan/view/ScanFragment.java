/*
 * Shows the consume-code screen through the androidx fragment API; ScanViewManager uses it for
 * FragmentActivity hosts. initView fills the title, tips and amount from the payment message. It
 * also sizes and binds the barcode views that onAuthCode later draws into, so it must run before
 * any code arrives. A layout without the one-code container leaves qrImage null, and codes are
 * then only passed to the base class.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.view;

import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.basic.util.AmountUtils;
import com.dalvonor.smartpos.sdk.basic.util.StringUtils;
import com.dalvonor.smartpos.sdk.basic.util.ToastUtils;
import com.dalvonor.smartpos.sdk.config.SdkSettings;
import com.dalvonor.smartpos.sdk.core.payment.scan.barcode.BarcodeUtils;

public class ScanFragment extends BaseQRCodePaymentFragmentV4 {

    /**
     * Height-to-width ratio of the barcode bitmap, used in computeQrSize.
     */
    private static final float widthRatio = 0.28f;

    /**
     * Pixels removed per side from the barcode width, on top of the container's margin and
     * padding.
     */
    private static final int sidePadding = 10;

    public ImageView qrImage;

    public TextView qrMessageView;

    /**
     * Bitmap width in pixels from computeQrSize; 0 until it runs, and unset when the container is
     * absent.
     */
    public int qrWidth;

    public int qrHeight;

    public static ScanFragment newInstance() {
        return new ScanFragment();
    }

    @Override
    public void initView(View view) {

        TextView title = view.findViewById(R.id.title);
        String brandname = getBrandName(payMsg.payType);
        String tittleString = String.format(getResources().getString(R.string.bill99_activity_scan_csb_consume_code), brandname);
        if (null != title) {
            title.setText(tittleString);
        }

        LinearLayout oneCodeLayout = view.findViewById(R.id.bill99_one_code_layout);
        if (oneCodeLayout != null) {
            // onAuthCode hands qrWidth and qrHeight directly to the encoder, so they are computed
            // here, before any code arrives.
            computeQrSize(oneCodeLayout);
            qrImage = view.findViewById(R.id.bill99_one_qr_code);
            this.qrMessageView = view.findViewById(R.id.bill99_one_qr_code_msg);

            // These two channel types hide the caption under the barcode; its text is still
            // updated in onAuthCode.
            if ("anShouBao".equals(SdkSettings.channelType) || "weiMiTong".equals(SdkSettings.channelType)) {
                this.qrMessageView.setVisibility(View.GONE);
            } else {
                this.qrMessageView.setVisibility(View.VISIBLE);
            }
        }
        TextView tips = view.findViewById(R.id.bill99_qr_code_type);
        if (tips != null) {
            tips.setText(StringUtils.format(String.format(getString(R.string.bill99_activity_scan_tips), brandname)));
        }
        int position;
        SpannableString amountText;
        String content;
        TextView amountView = view.findViewById(R.id.bill99_amount);

        // For a currency other than CNY, the code is prepended and the span boundary is its
        // length, so "EUR" splits at 3. Empty or CNY uses the formatted resource split after its
        // first character. Both spans are 50 px, so sizing is uniform.
        if (!TextUtils.isEmpty(payMsg.cur) && !payMsg.cur.equalsIgnoreCase("CNY")) {
            StringBuilder builder = new StringBuilder(payMsg.cur);
            position = payMsg.cur.length();
            builder.append(AmountUtils.fenToYuan(payMsg.amt));
            amountText = new SpannableString(builder.toString());
            amountText.setSpan(new AbsoluteSizeSpan(50), 0, position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            amountText.setSpan(new AbsoluteSizeSpan(50), position, builder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            position = 1;
            content = this.getString(R.string.bill99_activity_scan_amount_unit, AmountUtils.fenToYuan(payMsg.amt));
            amountText = new SpannableString(content);
            amountText.setSpan(new AbsoluteSizeSpan(50), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            amountText.setSpan(new AbsoluteSizeSpan(50), position, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        amountView.setText(amountText);

        ImageView backImageView = view.findViewById(R.id.back_btn);
        if (backImageView != null) {
            backImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestCancel();
                }
            });
        }
        qrImageView = view.findViewById(R.id.bill99_qr_code);
        ViewTreeObserver viewTreeObserver = qrImageView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Unregistering first limits this to the first global layout; a 360 px measured
                // width sets qrSize to 180.
                qrImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                qrSize = qrImageView.getMeasuredWidth() / 2;
            }
        });
    }

    private void computeQrSize(LinearLayout oneCodeLayout) {
        DisplayMetrics dm = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidthPixels = dm.widthPixels;
        int padding = oneCodeLayout.getPaddingLeft();
        // The cast needs margin-type layout params on the container.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) oneCodeLayout.getLayoutParams();
        // Margin and padding are taken from the left side and doubled. A 1080 px screen with 24 px
        // margin and 16 px padding yields 1080 - 48 - 32 - 20 = 980 wide and (int)(980 * 0.28) =
        // 274 high.
        int viewWidth = screenWidthPixels - params.leftMargin * 2 - 2 * padding - sidePadding * 2;
        qrWidth = viewWidth;
        qrHeight = (int) (viewWidth * widthRatio);
    }

    /**
     * Rejects null and empty first, because the pattern would otherwise accept an empty string;
     * only ASCII 0 to 9 pass.
     */
    private static boolean isAllDigits(String code) {
        if (code == null || "".equals(code)) {
            return false;
        }
        String reg = "^[0-9]*$";
        if (code.matches(reg)) {
            return true;
        }
        return false;
    }

    @Override
    public void onAuthCode(String authCode) {
        // A single character in 0x4E00 through 0x9EAE, upper bound exclusive at 0x9EAF, triggers
        // the toast and an early return, skipping drawing and the base class.
        if (authCode != null && !TextUtils.isEmpty(authCode)) {
            int count = authCode.length();
            for (int i = 0; i < count; i++) {
                char c = authCode.charAt(i);
                if (c >= 0x4E00 && c < 0x9EAF) {
                    ToastUtils.showToast(getActivity(), R.string.bill99_activity_scan_csb_must_not_chinese);
                    return;
                }
            }
        }
        // A null qrImage means no one-code container; drawing is skipped, but super.onAuthCode
        // below still receives the code.
        if (qrImage != null) {
            Bitmap bitmap = null;
            try {
                if (!TextUtils.isEmpty(authCode)) {
                    // 生成一维码
                    bitmap = BarcodeUtils.encodeCode128(authCode, qrWidth, qrHeight);
                    if (qrMessageView != null) {
                        // Digit-only codes display the formatted form unless it comes back empty,
                        // which keeps the old caption; other codes are shown as given.
                        if (isAllDigits(authCode)) {
                            String number = BarcodeUtils.formatCardNumber(authCode);
                            if (!TextUtils.isEmpty(number)) {
                                qrMessageView.setText(number);
                            }
                        } else {
                            qrMessageView.setText(authCode);
                        }
                    }
                }

                if (bitmap != null) {
                    qrImage.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure the barcode image is cleared instead of keeping a stale one, and
                // the code still goes to the base class.
                qrImage.setImageBitmap(null);
            }
        }
        super.onAuthCode(authCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.bill99_fragment_scan_csb;
    }
}
