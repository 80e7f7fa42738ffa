/*
 * Shows one SVIP plan. The name comes straight from the arguments, and the rates come from a
 * getSvipRate request keyed by the code argument and bound to this fragment. A successful reply
 * with a rate configuration fills four lines: credit and debit card rates with the debit cap in
 * yuan, WeChat/Alipay, and mobile pay or UnionPay QR. Otherwise the rates text stays as laid out.
 */
package app.pay.biz.ui.svip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import app.network.ApiClient;
import app.resource.RequestExtensionsKt;
import base.net.ApiCallback;
import base.net.RequestHelper;
import base.ui.BaseFragment;
import base.util.AmountUtil;

import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.kuaiqianbiz.R;
import com.galbevo.kuaiqianbiz.entity.SvipRateBean;
import com.galbevo.trade.entity.RateConfig;

/**
 * One page of the SVIP price detail: the plan's name ("name") and the rates it gives, fetched by
 * its id ("code", which the pager also uses as the page id).
 */
public final class SvipTypeFragment extends BaseFragment {

    /**
     * Arguments in a Bundle are restored when the fragment is recreated. requireArguments in
     * onViewCreated relies on them being set here.
     */
    public static Fragment newInstance(String name, String code) {
        SvipTypeFragment fragment = new SvipTypeFragment();
        Bundle arguments = new Bundle();
        arguments.putString("name", name);
        arguments.putString("code", code);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_svip_type, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.tvVipName)).setText(requireArguments().getString("name"));
        TextView rates = view.findViewById(R.id.tvVipRates);
        Map<String, Object> map = new HashMap<>();
        // The code argument is sent under the key vipId.
        map.put("vipId", requireArguments().getString("code"));
        // Passes this fragment as the RequestBinder, so the request is tied to it.
        RequestExtensionsKt.requestWithOptionalLifecycle(ApiClient.getKssApi().getSvipRate(RequestHelper.mapToRawBody(map)), this,
                new ApiCallback<ResponseInfo<SvipRateBean>>() {
                    @Override
                    public void onNext(ResponseInfo<SvipRateBean> t) {
                        // Needs both a success result and a rate configuration; in any other case
                        // the text view keeps its layout text.
                        if (t.isSuccessResult() && t.getData().getRateConfig() != null) {
                            RateConfig config = t.getData().getRateConfig();
                            // Each rate goes through convertLongToPercent and the cap through
                            // formatYuan; this line only joins those results with fixed labels and
                            // line breaks.
                            rates.setText("刷卡贷记卡 " + AmountUtil.convertLongToPercent(config.getDiscountCreditRate())
                                    + "\n刷卡借记卡 " + AmountUtil.convertLongToPercent(config.getDiscountDebitRate())
                                    + "(" + AmountUtil.formatYuan(config.getDiscountTop()) + "元封顶)"
                                    + "\n微信/支付宝 " + AmountUtil.convertLongToPercent(config.getDiscountWxAliRate())
                                    + "\n手机pay≤1千/银联二维码 " + AmountUtil.convertLongToPercent(config.getDiscountCloudRate()));
                        }
                    }
                });
    }
}
