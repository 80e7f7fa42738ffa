/*
 * Holds the server's static resource configuration as one shared object. populateFrom scans the
 * protocol, description and home-icon lists of a StaticResources and stores each bean whose resKey
 * matches a known key in its own field, which the getters expose. The single instance lives in the
 * static field instance, which both the nested InstanceHolder (through the static holder) and the
 * static getInstance and setInstance read and write. StaticResourceLoader fills the instance
 * through holder.requireInstance and treats a non-null resources field as proof that loading has
 * already happened.
 */
package app.resource;

import android.text.TextUtils;

import com.galbevo.commonbusiness.entity.StaticCommonBean;
import com.galbevo.commonbusiness.entity.StaticResources;

import base.util.SpUtil;

import kotlin.jvm.internal.Intrinsics;

public final class AppStaticData {

    /**
     * This field is shared by the holder, getInstance and setInstance. After holder.clear, the
     * next requireInstance creates a fresh, empty instance.
     */
    public static AppStaticData instance = null;

    /**
     * Objects made with this constructor are independent of the shared instance unless they are
     * passed to setInstance.
     */
    public AppStaticData(){

    }

    /**
     * Each StaticCommonBean field stays null until populateFrom meets its resKey, and the getters
     * return these fields as they are, so readers must handle null.
     */
    public StaticCommonBean kqMerProtocol;

    public StaticCommonBean kqMerPrivacy;

    public StaticCommonBean recIcon;

    public StaticCommonBean settleDesc;

    public StaticCommonBean stationDesc;

    public StaticCommonBean mposService;

    /**
     * The whole StaticResources last given to populateFrom; StaticResourceLoader checks it for
     * null to decide between reusing this object and loading again.
     */
    public StaticResources resources;

    public StaticCommonBean kssUnionQuick;
    public StaticCommonBean swtUnionQuick;
    public StaticCommonBean kysUnionQuick;

    public StaticCommonBean settleEntryDesc;

    public StaticCommonBean settleEntryOpenDesc;

    public StaticCommonBean thermalRepair;

    public StaticCommonBean kssUserProtocol;

    public StaticCommonBean kssUserPrivacy;

    public StaticCommonBean kssWxProtocol;

    public StaticCommonBean kssVipProtocol;

    public StaticCommonBean integralIcon;

    public StaticCommonBean cardIcon;

    public StaticCommonBean integralExchangeIcon;

    public StaticCommonBean integralSignIcon;

    public StaticCommonBean b2cTradeTime;

    public StaticCommonBean c2bTradeTime;

    public StaticCommonBean consumerWorkDate;

    public StaticCommonBean consumerPhone;

    public StaticCommonBean  kqMerAuthPrivacy;

    public StaticCommonBean kysRegister;

    public StaticCommonBean  kssSupportBankSign;

    public StaticCommonBean kssBankSignProtocol;

    /**
     * Has no state of its own: every method works on the outer static instance field, so all
     * holders and the static accessors see the same object.
     */
    public final static  class InstanceHolder{

        public InstanceHolder(){}

        /**
         * Creates the object lazily. This check-and-create has no lock of its own; requireInstance
         * supplies one by holding the holder's monitor around it.
         */
        public final AppStaticData getOrCreate(){
            if(instance==null){
                instance = new AppStaticData();
            }
            return instance;
        }

        public final void setInstance( AppStaticData value) {
            instance = value;
        }

        /**
         * Locks on this holder, which is the one static holder for the callers shown, then returns
         * the existing instance or a newly created one, so callers get a non-null object.
         */
        public final  AppStaticData requireInstance(){
            synchronized(this){
                AppStaticData current = getOrCreate();
                if (current != null) {
                    return current;
                } else {
                    throw null;
                }
            }
        }

        /**
         * Only the field is cleared; objects already handed out keep their data.
         */
        public final void clear(){
            setInstance(null);
        }
    }


    /**
     * The static entry point, used as holder.requireInstance() by StaticResourceLoader; its
     * monitor is the lock for lazy creation.
     */
    final public  static InstanceHolder holder = new InstanceHolder();

    public StaticCommonBean getKssBankSignProtocol() {
        return kssBankSignProtocol;
    }

    public StaticCommonBean getKssSupportBankSign() {
        return kssSupportBankSign;
    }

    public StaticCommonBean getKysRegister() {
        return kysRegister;
    }
    public StaticCommonBean getC2bTradeTime() {
        return c2bTradeTime;
    }

    public StaticCommonBean getB2cTradeTime() {
        return b2cTradeTime;
    }

    public StaticCommonBean getKqMerAuthPrivacy() {
        return kqMerAuthPrivacy;
    }

    public StaticCommonBean getConsumerPhone() {
        return consumerPhone;
    }

    public StaticCommonBean getConsumerWorkDate() {
        return consumerWorkDate;
    }

    public StaticResources getResources() {
        return resources;
    }

    public StaticCommonBean getKssUnionQuick() {
        return kssUnionQuick;
    }

    public StaticCommonBean getKysUnionQuick() {
        return kysUnionQuick;
    }

    public StaticCommonBean getSwtUnionQuick() {
        return swtUnionQuick;
    }

    public StaticCommonBean getCardIcon() {
        return cardIcon;
    }

    public StaticCommonBean getIntegralExchangeIcon() {
        return integralExchangeIcon;
    }

    public StaticCommonBean getIntegralIcon() {
        return integralIcon;
    }

    public StaticCommonBean getIntegralSignIcon() {
        return integralSignIcon;
    }

    public StaticCommonBean getKqMerProtocol() {
        return kqMerProtocol;
    }

    public StaticCommonBean getKqMerPrivacy() {
        return kqMerPrivacy;
    }

    public StaticCommonBean getKssUserProtocol() {
        return kssUserProtocol;
    }

    public StaticCommonBean getKssUserPrivacy() {
        return kssUserPrivacy;
    }

    public StaticCommonBean getKssWxProtocol() {
        return kssWxProtocol;
    }

    public StaticCommonBean getKssVipProtocol() {
        return kssVipProtocol;
    }

    public StaticCommonBean getRecIcon() {
        return recIcon;
    }

    public StaticCommonBean getSettleDesc() {
        return settleDesc;
    }

    public StaticCommonBean getStationDesc() {
        return stationDesc;
    }

    public StaticCommonBean getMposService() {
        return mposService;
    }

    public StaticCommonBean getSettleEntryDesc() {
        return settleEntryDesc;
    }

    public StaticCommonBean getSettleEntryOpenDesc() {
        return settleEntryOpenDesc;
    }

    /**
     * Each of the three lists is read only when it is non-null. Keys are compared with the
     * null-safe areEqual, so a bean with a null resKey matches nothing. When a key appears more
     * than once in a list, the last matching bean wins, because later assignments overwrite
     * earlier ones.
     */
    public  void populateFrom( StaticResources datas){
        // A null argument throws here, before resources is set.
        Intrinsics.checkNotNullParameter(datas, "datas");
        this.resources = datas;

        // Protocol fields are not cleared first: a key absent from the new list, or a null list,
        // leaves the bean from an earlier call in place.
        if (datas.getProtocolList() != null) {
            for (StaticCommonBean bean : datas.getProtocolList()) {
                if (Intrinsics.areEqual("APP_PROTOCOL_KQ_MER", bean.getResKey())) {
                    kqMerProtocol = bean;
                }
                if (Intrinsics.areEqual("APP_PROTOCOL_KQ_MER_PRIVACY", bean.getResKey())) {
                    kqMerPrivacy = bean;
                }
                if (Intrinsics.areEqual("APP_PROTOCOL_KSS_USER", bean.getResKey())) {
                    kssUserProtocol = bean;
                }
                if (Intrinsics.areEqual("APP_PROTOCOL_KSS_USER_PRIVACY", bean.getResKey())) {
                    kssUserPrivacy = bean;
                }
                if (Intrinsics.areEqual("APP_PROTOCOL_KSS_WX", bean.getResKey())) {
                    kssWxProtocol = bean;
                }
                if (Intrinsics.areEqual("APP_PROTOCOL_KSS_VIP", bean.getResKey())) {
                    kssVipProtocol = bean;
                }
                if (Intrinsics.areEqual("APP_PROTOCOL_KQ_MER_AUTH_PRIVACY", bean.getResKey())) {
                    kqMerAuthPrivacy = bean;
                }
                if(Intrinsics.areEqual("APP_KSS_SUPPORT_BANK_SIGN",bean.getResKey())){
                    kssSupportBankSign = bean;
                }
                if(Intrinsics.areEqual("APP_KSS__BANK_SIGN_PROTOCOL",bean.getResKey())){
                    kssBankSignProtocol = bean;
                }
            }
        }

        // Only thermalRepair is reset before the description list, even when that list is null;
        // the other description fields keep earlier values when their key is missing.
        this.thermalRepair = null;
        if (datas.getDescList() != null) {
            for (StaticCommonBean bean : datas.getDescList()) {
                if (Intrinsics.areEqual("APP_SETTLE_DESC", bean.getResKey())) {
                    settleDesc = bean;
                }
                if (Intrinsics.areEqual("APP_STATION_DESC", bean.getResKey())) {
                    stationDesc = bean;
                }
                if (Intrinsics.areEqual("APP_MPOS_SERVICE", bean.getResKey())) {
                    mposService = bean;
                }
                if (Intrinsics.areEqual("APP_KSS_UNIONQUICK", bean.getResKey())) {
                    kssUnionQuick = bean;
                }
                if (Intrinsics.areEqual("APP_SWT_UNIONQUICK", bean.getResKey())) {
                    swtUnionQuick = bean;
                }
                if (Intrinsics.areEqual("APP_KYS_UNIONQUICK", bean.getResKey())) {
                    kysUnionQuick = bean;
                }
                if (Intrinsics.areEqual("APP_SETTLE_ENTRY_DESC", bean.getResKey())) {
                    settleEntryDesc = bean;
                }
                if (Intrinsics.areEqual("APP_SETTLE_ENTRY_OPEN_DESC", bean.getResKey())) {
                    settleEntryOpenDesc = bean;
                }
                if (Intrinsics.areEqual("APP_THERMAL_REPAIR", bean.getResKey())) {
                    this.thermalRepair = bean;
                    StaticCommonBean bean2 = this.thermalRepair;
                    String value = bean2 != null ? bean2.getResValue() : null;
                    // isReset is the inverse of isEmpty. A non-empty value such as "abc" is
                    // written to preferences under SOPHIX_ACCOUNT, while an empty or null value
                    // leaves any stored value untouched.
                    boolean isEmpty = TextUtils.isEmpty(value);
                    boolean isReset = true ^ isEmpty;
                    if (isReset) {
                        SpUtil.put("SOPHIX_ACCOUNT",
                                this.thermalRepair != null ? thermalRepair.getResValue() : null);
                    }
                }
                if (Intrinsics.areEqual("APP_B2C_TRADE_TIME", bean.getResKey())) {
                    b2cTradeTime = bean;
                }
                if (Intrinsics.areEqual("APP_C2B_TRADE_TIME", bean.getResKey())) {
                    c2bTradeTime = bean;
                }

                if (Intrinsics.areEqual("APP_KYS_REGISTER", bean.getResKey())) {
                    kysRegister = bean;
                }
                if (Intrinsics.areEqual("APP_CONSUMER_WORK_DATE", bean.getResKey())) {
                    consumerWorkDate = bean;
                }
                if (Intrinsics.areEqual("APP_CONSUMER_PHONE", bean.getResKey())) {
                    consumerPhone = bean;
                }

            }
        }

        // Icon fields are cleared only when the server sends an icon list. A missing list keeps
        // the previous icons, whereas a list without a given key leaves that icon null.
        if (datas.getAppHomeIconList() != null) {
            this.recIcon = null;
            this.cardIcon = null;
            this.integralIcon = null;
            this.integralExchangeIcon = null;
            this.integralSignIcon = null;

            for (StaticCommonBean bean : datas.getAppHomeIconList()) {
                if (Intrinsics.areEqual("APP_KSS_REC", bean.getResKey())) {
                    recIcon = bean;
                }
                if (Intrinsics.areEqual("APP_KSS_CARD", bean.getResKey())) {
                    cardIcon = bean;
                }
                if (Intrinsics.areEqual("APP_KSS_INTEGRAL", bean.getResKey())) {
                    integralIcon = bean;
                }
                if (Intrinsics.areEqual("APP_KSS_INTEGRAL_EXCHANGE", bean.getResKey())) {
                    integralExchangeIcon = bean;
                }
                if (Intrinsics.areEqual("APP_KSS_INTEGRAL_SIGN", bean.getResKey())) {
                    integralSignIcon = bean;
                }
            }
        }

    }

    /**
     * Reads the field directly without creating anything, so unlike holder.requireInstance it
     * returns null before the first creation and after clear.
     */
    public static final AppStaticData getInstance() {
        return instance;
    }

    /**
     * Writes the same field as InstanceHolder.setInstance, so passing null here has the same
     * effect as holder.clear.
     */
    public final static void setInstance(  AppStaticData _instance) {
        instance = _instance;
    }


}
