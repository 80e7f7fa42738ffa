/*
 * Bugly crash callback that attaches context when a crash is handled: the current merchant id and
 * the QbSdk engine's crash message as key-value pairs, plus a short fixed byte payload as extra
 * data.
 */
package app.main;

import com.galbevo.commonbusiness.entity.MerchantInfo;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.WebView;

import app.merchant.info.MerchantInfoManager;
import base.core.AppContext;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CrashReportCallback extends CrashReport.CrashHandleCallback {
    @Override
    public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
        Map<String, String> map = new LinkedHashMap<>();
        // Reads the manager through its companion accessor rather than through injection, so it
        // works even in a crash raised before any screen was injected.
        MerchantInfoManager merchantInfoManager = MerchantInfoManager.Companion.getLazyInstance();
        String merchantId;
        MerchantInfo merchantInfo = merchantInfoManager.getMerchantInfo().getValue();
        // The empty branch is intended: the condition itself assigns merchantId, and the else
        // branch supplies a fixed literal when either the merchant info or its id is null.
        if (merchantInfo != null && (merchantId = merchantInfo.getMerchantId()) != null) {
        } else {
            merchantId = "空";
        }
        map.put("merchantId", merchantId);
        // Asks the web engine for its own crash details so engine-side crashes can be told apart
        // in the report.
        String x5CrashInfo = WebView.getCrashExtraMessage(AppContext.Companion.getContext());
        map.put("x5crashInfo", x5CrashInfo);
        return map;
    }

    @Override
    public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
        try {
            Charset forName = Charset.forName("UTF-8");
          String msg="Extra data.";
          byte[] buffer=  msg.getBytes(forName);
            return buffer;
        } catch (Exception e) {
            byte[] b = new byte[0];
            return b;
        }
    }
}
