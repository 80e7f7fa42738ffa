/*
 * Carries terminal settings as public String fields: timeouts, print and signature options,
 * masking flags, and transaction and menu switches, all kept as text so each caller parses numbers
 * and flags itself. With no constructor or initializer, a new instance has every field null.
 * packerResponseParams puts a fixed group of device, timeout, print, signature and masking fields
 * back to null, and leaves the TRANS_*, UI_* and order switches as they are. Eleven fields are
 * private and are written only through setters. Inside this class toString is their only reader,
 * and it folds nearly all fields into one log line.
 */
package com.dalvonor.smartpos.sdk.core.payment.init.model.http.response;

public class InitParams {
    public String APP_SDK_URL;//app的升级地址
    public String COMMUNICATION_TIMEOUT;//通讯超时
    public String CAMERA_TYPE;//扫一扫EMV码摄像头类型
    /**
     * Stored as the literal text "true" or "false", not a boolean, so a null value, the starting
     * state, matches neither.
     */
    public String IS_SUPPORT_QPASS_FAST_TRADE;//是否支持Q付快速通道：true 支持；false 不支持
    public String IS_SUPPORT_SKIP_SIGNATURE;//是否支持免签名
    public String QPASS_SKIP_PASSWORD_LIMIT;//Q付的小额免密金额
    public String SKIP_SIGNATURE_LIMIT;//小额免签的金额
    public String PWD_FREE_STAGE;//分期消费小额免密阀值
    /**
     * No meaning is documented for this switch; besides packerResponseParams, only toString
     * touches it, under the label BSC_AT_VOID_SW.
     */
    public String BSC_ATVOID_SW;
    public String IS_PRINT_DIALOG;//是否弹出打印提示框
    public String IS_SUPPORT_PRINT;//是否支持打印：true，支持； false ，不支持
    public String IS_SUPPORT_DETAIL_REPRINT; //是否支持查询并重打印交易明细 true-支持
    /**
     * Unlike the true/false flags around it, this one is documented as 0 or 1, so a check must
     * compare against the text "1".
     */
    public String IS_SUPPORT_ELEC_SIGNATURE; //是否支持电子签名pos侧(0:不支持 1:支持)
    public String IS_SHIELD_PAN; //是否屏蔽卡号 true 是 false 否
    public String IS_SHIELD_IDCARD; //是否屏蔽证件号 true 是 false 否
    public String IS_SHIELD_NAME; //是否屏蔽姓名  true 是 false 否
    public String IS_SHIELD_PHONE_NUM; //是否屏蔽手机号 true 是 false 否
    /**
     * Timeouts and intervals are plain text with no unit given here, so any numeric use must parse
     * them and first handle null, the starting value.
     */
    public String INPUT_PWD_TIMEOUT; //输入密码超时时间
    public String BSC_WAIT_TIMEOUT; //智能POS 等待超时时间
    /**
     * CSB_WAIT_TIMEOUT and CP_WAIT_TIMEOUT have no description; packerResponseParams clears both
     * along with BSC_WAIT_TIMEOUT.
     */
    public String CSB_WAIT_TIMEOUT;
    public String CP_WAIT_TIMEOUT;
    public String POLLING_TIMEOUT; //二维码轮询最长等待时间
    public String SCAN_POLLING_INTERVAL; //二维码轮询间隔时间
    public String READ_CARD_TIMEOUT; //刷卡超时时间
    public String SIGNATURE_SEQUENCE; //支持电子签批时的电子签批到打印前后顺序（0：打印签批；1：签批打印）
    public String BASE_PRTCOUNT; //基础打印联数
    public String UI_TRANS_REFUND; //UI--退款
    public String UI_TRANS_VOID; //UI--撤销
    public String UI_QR_CODE_PAYMENT; //UI--二维码支付
    public String UI_CARD_PAYMENT; //UI--银行卡支付
    public String UI_SCAN_CODE_PAYMENT; //UI--扫码支付
    public String UI_TRANS_CASH; //现金交易
    public String UI_TRANS_OQS; //实时清算
    public String UI_TRANS_PREAUTH;//预授权

    /**
     * The TRANS_* switches below are separate fields from the UI_* entries above, so setting one
     * does not change the other, and packerResponseParams resets neither group.
     */
    public String TRANS_REFUND; //TRANS--退款
    public String TRANS_VOID; //TRANS--撤销
    public String TRANS_PREAUTH;//预授权
    public String TRANS_PREAUTH_VOID;//预授权撤销
    public String TRANS_PREAUTH_COMP;//预授权完成
    public String TRANS_PREAUTH_COMP_VOID;//预授权完成撤销
    public String TRANS_PREAUTH_COMP_OFFLINE;//预授权完成通知
    /**
     * These three are private while their neighbours are public, so they change only through the
     * setTRANS_PRE_AUTH_* setters, whose names spell PRE_AUTH where the fields spell PREAUTH; no
     * getter exists for them in this class.
     */
    private String TRANS_PREAUTH_VOID_HAND;//预授权撤销（手输）
    private String TRANS_PREAUTH_COMP_HAND;//预授权完成（手输）
    private String TRANS_PREAUTH_COMP_VOID_HAND;//预授权完成撤销（手输）
    public String TRANS_CASH; //现金交易

    public String UI_ORDER_PAYMENT; //UI--统一收单接口，流水付款状态码接口
    public String UI_QR_AUTH_DIS_SW; // UI--统一收单接口--扫码头顶公共授权码状态接口
    public String UI_ORDER_UNPAID; //统一收单接口--未付款状态码接口
    public String UI_ORDER_PAID; //统一收单接口--已付款状态码接口
    public String UI_ORDER_RECEIPTS; //统一收单接口--补单状态码接口
    public String UI_ORDER_REFUND; //统一收单接口--退款状态码接口

    public String SHOUKUAN_IS_OPEN_SHIMING; // 收款是否开启实名
    public String SHOUKUAN_IS_SUPPORT_VERIFY; // 收款是否支持校验
    public String SHOUKUAN_IS_SUPPORT_WRITE; // 收款是否支持写入
    public String BALANCE_CHECK; //查询余额交易开关
    public String UI_BALANCE_CHECK; //是否显示查询余额入口开关true：显示  false：关闭
    public String RES_AUTH_PRT; //退款，撤销，退货时原交易授权码是否可手输，0不可，1可输
    public String TRANS_99BILL; //99Money支付
    public String TRANS_ALIPAY; //支付宝支付
    public String TRANS_WECHAT; //微信支付
    public String TRANS_UNIONPAY; //银联支付
    public String TRANS_BESTPAY; //翼支付
    public String TRANS_FEEDBACK_CONFIRM; //交易反馈确认
    /**
     * The leading underscore is part of the name; this is the only field that toString leaves out,
     * so its value never appears in that output.
     */
    public String _ALIPAY_DIRECT; //支付宝直连
    public String AMT_MODIFY_SW; //金额修改开关
    public String E_INVOICE; // e发票开关
    /**
     * Private like the pre-authorization hand-entry fields: set only through the setINSTALLMENT_*,
     * setCASH_SWEEP_* and setUI_* setters below, and read here only by toString.
     */
    private String INSTALLMENT_CONSUME; //分期付款消费
    private String INSTALLMENT_VOID; //分期付款撤销
    private String INSTALLMENT_REFUND; //分期付款退货
    private String CASH_SWEEP_SIGN; //收款码签到开关
    private String CASH_SWEEP_CHECK; //收款码查询开关
    private String CASH_SWEEP_CONSUME; //收款码消费开关
    private String UI_CASH_SWEEP; //收款码支付Ui入口控制开关
    private String UI_INSTALLMENT; //分期付款消费Ui入口控制开关
    /**
     * The field name is spelled OEDER and code that refers to it must use that spelling, while
     * toString labels it ORDER_INPUT_METHOD.
     */
    public String OEDER_INPUT_METHOD;//类型（0：条形码枪扫码 M00，1：扫二维码 M01）
    public String RENBAO_ORDER_IDENTIFI_SW;//人保财险订单ID的生成方式（true：后台，false：POS侧）
    public String TRANS_OQS; //OQS功能有效标志，配置OQS功能是否开启
    public String CONSOLIDATED_PAY;//统一收单接口总开关
    public String RECEIPT_ADVERT_TX_SW;// 签购单广告文字开关
    public String RECEIPT_QRCODE_SW;// 签购单二维码开关
    public String UI_CONSOLIDATED_PAY;//主菜单的统一收单接口
    public String ORDER_VALID_SW;//补印签购单是否进行有效期验证检查标志,	true表示需要检查,false表示不需要检查
    public String CARD_PAYMENT;//银行卡支付
    public String SCAN_CODE_PAYMENT; //扫码支付
    public String QR_CODE_PAYMENT; //二维码支付
    public String TRANS_DETAILS_PRT_DIALOG; //标识是否给交易明细提供详情打印功能（true 表示打开，false 为关闭）

    /**
     * Sets 27 fields back to null in place: upgrade URL, communication and wait timeouts, camera
     * type, quick-pay and signature options and limits, print settings, masking flags,
     * RES_AUTH_PRT and AUTH_BEFOR_INPUT_PWD. The TRANS_*, UI_*, order, receipt and channel
     * switches, IS_SUPPORT_DETAIL_REPRINT and the private fields are not touched, so their values
     * survive a call.
     */
    public void packerResponseParams() {
        APP_SDK_URL = null;
        COMMUNICATION_TIMEOUT = null;
        CAMERA_TYPE = null;
        IS_SUPPORT_QPASS_FAST_TRADE = null;
        IS_SUPPORT_SKIP_SIGNATURE = null;
        QPASS_SKIP_PASSWORD_LIMIT = null;
        SKIP_SIGNATURE_LIMIT = null;
        PWD_FREE_STAGE = null;
        IS_SUPPORT_PRINT = null;
        BASE_PRTCOUNT = null;
        SIGNATURE_SEQUENCE = null;
        IS_PRINT_DIALOG = null;
        BSC_ATVOID_SW = null;

        READ_CARD_TIMEOUT = null;
        INPUT_PWD_TIMEOUT = null;
        BSC_WAIT_TIMEOUT = null;
        CSB_WAIT_TIMEOUT = null;
        CP_WAIT_TIMEOUT = null;
        POLLING_TIMEOUT = null;
        SCAN_POLLING_INTERVAL = null;
        IS_SHIELD_IDCARD = null;
        IS_SHIELD_PAN = null;

        RES_AUTH_PRT = null;
        IS_SUPPORT_ELEC_SIGNATURE = null;
        AUTH_BEFOR_INPUT_PWD = null;
        IS_SHIELD_NAME = null;
        IS_SHIELD_PHONE_NUM = null;
    }

    /**
     * Declared after packerResponseParams but still one of the fields it resets, as Java lets a
     * method use a field declared later in the class; toString labels it AUTH_BEFORE_INPUT_PWD.
     */
    public String AUTH_BEFOR_INPUT_PWD;//授权前输密码


    /**
     * The three hand-entry setters store the argument as given, with no check, so null or empty
     * text is kept as is; each writes the PREAUTH-spelled field matching its PRE_AUTH-spelled
     * parameter.
     */
    public void setTRANS_PRE_AUTH_COMP_HAND(String TRANS_PRE_AUTH_COMP_HAND) {
        this.TRANS_PREAUTH_COMP_HAND = TRANS_PRE_AUTH_COMP_HAND;
    }

    public void setTRANS_PRE_AUTH_COMP_VOID_HAND(String TRANS_PRE_AUTH_COMP_VOID_HAND) {
        this.TRANS_PREAUTH_COMP_VOID_HAND = TRANS_PRE_AUTH_COMP_VOID_HAND;
    }

    public void setTRANS_PRE_AUTH_VOID_HAND(String TRANS_PRE_AUTH_VOID_HAND) {
        this.TRANS_PREAUTH_VOID_HAND = TRANS_PRE_AUTH_VOID_HAND;
    }

    /**
     * The installment and cash-sweep setters likewise store the argument unchanged, and each pairs
     * one-to-one with the private field of the same name.
     */
    public void setINSTALLMENT_CONSUME(String INSTALLMENT_CONSUME) {
        this.INSTALLMENT_CONSUME = INSTALLMENT_CONSUME;
    }

    public void setINSTALLMENT_VOID(String INSTALLMENT_VOID) {
        this.INSTALLMENT_VOID = INSTALLMENT_VOID;
    }

    public void setUI_INSTALLMENT(String UI_INSTALLMENT) {
        this.UI_INSTALLMENT = UI_INSTALLMENT;
    }

    public void setINSTALLMENT_REFUND(String INSTALLMENT_REFUND) {
        this.INSTALLMENT_REFUND = INSTALLMENT_REFUND;
    }

    public void setCASH_SWEEP_SIGN(String CASH_SWEEP_SIGN) {
        this.CASH_SWEEP_SIGN = CASH_SWEEP_SIGN;
    }

    public void setCASH_SWEEP_CHECK(String CASH_SWEEP_CHECK) {
        this.CASH_SWEEP_CHECK = CASH_SWEEP_CHECK;
    }

    public void setUI_CASH_SWEEP(String UI_CASH_SWEEP) {
        this.UI_CASH_SWEEP = UI_CASH_SWEEP;
    }

    public void setCASH_SWEEP_CONSUME(String CASH_SWEEP_CONSUME) {
        this.CASH_SWEEP_CONSUME = CASH_SWEEP_CONSUME;
    }

    @Override
    public String toString() {
        // Builds one line listing fields in its own order, not declaration order, as pairs such as
        // CARD_PAYMENT='true', with null printed as the text null; several labels differ from
        // field names, such as TRANS_PRE_AUTH for TRANS_PREAUTH and BASE_PRT_COUNT for
        // BASE_PRTCOUNT. For example, with only CARD_PAYMENT set to "true" the output starts
        // InitParams{CARD_PAYMENT='true', SCAN_CODE_PAYMENT='null'. A field added to the class
        // appears here only if it is appended to this chain.
        return "InitParams{" +
                "CARD_PAYMENT='" + CARD_PAYMENT + '\'' +
                ", SCAN_CODE_PAYMENT='" + SCAN_CODE_PAYMENT + '\'' +
                ", QR_CODE_PAYMENT='" + QR_CODE_PAYMENT + '\'' +
                ", TRANS_VOID='" + TRANS_VOID + '\'' +
                ", TRANS_REFUND='" + TRANS_REFUND + '\'' +
                ", TRANS_PRE_AUTH='" + TRANS_PREAUTH + '\'' +
                ", E_INVOICE='" + E_INVOICE + '\'' +
                ", TRANS_PRE_AUTH_VOID='" + TRANS_PREAUTH_VOID + '\'' +
                ", TRANS_PRE_AUTH_COMP='" + TRANS_PREAUTH_COMP + '\'' +
                ", TRANS_PRE_AUTH_COMP_VOID='" + TRANS_PREAUTH_COMP_VOID + '\'' +
                ", TRANS_PRE_AUTH_COMP_OFFLINE='" + TRANS_PREAUTH_COMP_OFFLINE + '\'' +
                ", TRANS_WECHAT='" + TRANS_WECHAT + '\'' +
                ", TRANS_99BILL='" + TRANS_99BILL + '\'' +
                ", TRANS_ALIPAY='" + TRANS_ALIPAY + '\'' +
                ", TRANS_UNIONPAY='" + TRANS_UNIONPAY + '\'' +
                ", TRANS_BEST_PAY='" + TRANS_BESTPAY + '\'' +
                ", TRANS_OQS='" + TRANS_OQS + '\'' +
                ", TRANS_FEEDBACK_CONFIRM='" + TRANS_FEEDBACK_CONFIRM + '\'' +
                ", CASH_SWEEP_SIGN='" + CASH_SWEEP_SIGN + '\'' +
                ", CASH_SWEEP_CHECK='" + CASH_SWEEP_CHECK + '\'' +
                ", CASH_SWEEP_CONSUME='" + CASH_SWEEP_CONSUME + '\'' +
                ", TRANS_PRE_AUTH_VOID_HAND='" + TRANS_PREAUTH_VOID_HAND + '\'' +
                ", TRANS_PRE_AUTH_COMP_HAND='" + TRANS_PREAUTH_COMP_HAND + '\'' +
                ", TRANS_PRE_AUTH_COMP_VOID_HAND='" + TRANS_PREAUTH_COMP_VOID_HAND + '\'' +
                ", TRANS_CASH='" + TRANS_CASH + '\'' +
                ", INSTALLMENT_CONSUME='" + INSTALLMENT_CONSUME + '\'' +
                ", INSTALLMENT_VOID='" + INSTALLMENT_VOID + '\'' +
                ", INSTALLMENT_REFUND='" + INSTALLMENT_REFUND + '\'' +
                ", UI_INSTALLMENT='" + UI_INSTALLMENT + '\'' +
                ", UI_CARD_PAYMENT='" + UI_CARD_PAYMENT + '\'' +
                ", UI_SCAN_CODE_PAYMENT='" + UI_SCAN_CODE_PAYMENT + '\'' +
                ", UI_QR_CODE_PAYMENT='" + UI_QR_CODE_PAYMENT + '\'' +
                ", UI_TRANS_VOID='" + UI_TRANS_VOID + '\'' +
                ", UI_TRANS_REFUND='" + UI_TRANS_REFUND + '\'' +
                ", UI_TRANS_PRE_AUTH='" + UI_TRANS_PREAUTH + '\'' +
                ", UI_TRANS_OQS='" + UI_TRANS_OQS + '\'' +
                ", UI_TRANS_CASH='" + UI_TRANS_CASH + '\'' +
                ", UI_CASH_SWEEP='" + UI_CASH_SWEEP + '\'' +
                ", CONSOLIDATED_PAY='" + CONSOLIDATED_PAY + '\'' +
                ", UI_CONSOLIDATED_PAY='" + UI_CONSOLIDATED_PAY + '\'' +
                ", RECEIPT_ADVERT_TX_SW='" + RECEIPT_ADVERT_TX_SW + '\'' +
                ", RECEIPT_QRCODE_SW='" + RECEIPT_QRCODE_SW + '\'' +
                ", UI_ORDER_PAYMENT='" + UI_ORDER_PAYMENT + '\'' +
                ", UI_ORDER_UNPAID ='" + UI_ORDER_UNPAID + '\'' +
                ", UI_ORDER_PAID ='" + UI_ORDER_PAID + '\'' +
                ", UI_ORDER_RECEIPTS ='" + UI_ORDER_RECEIPTS + '\'' +
                ", UI_ORDER_REFUND ='" + UI_ORDER_REFUND + '\'' +
                ", ORDER_VALID_SW ='" + ORDER_VALID_SW + '\'' +
                ", APP_SDK_URL='" + APP_SDK_URL + '\'' +
                ", COMMUNICATION_TIMEOUT='" + COMMUNICATION_TIMEOUT + '\'' +
                ", CAMERA_TYPE='" + CAMERA_TYPE + '\'' +
                ", IS_SUPPORT_Q_PASS_FAST_TRADE='" + IS_SUPPORT_QPASS_FAST_TRADE + '\'' +
                ", IS_SUPPORT_SKIP_SIGNATURE='" + IS_SUPPORT_SKIP_SIGNATURE + '\'' +
                ", Q_PASS_SKIP_PASSWORD_LIMIT='" + QPASS_SKIP_PASSWORD_LIMIT + '\'' +
                ", SKIP_SIGNATURE_LIMIT='" + SKIP_SIGNATURE_LIMIT + '\'' +
                ", PWD_FREE_STAGE='" + PWD_FREE_STAGE + '\'' +
                ", IS_SUPPORT_PRINT='" + IS_SUPPORT_PRINT + '\'' +
                ", BASE_PRT_COUNT='" + BASE_PRTCOUNT + '\'' +
                ", SIGNATURE_SEQUENCE='" + SIGNATURE_SEQUENCE + '\'' +
                ", READ_CARD_TIMEOUT='" + READ_CARD_TIMEOUT + '\'' +
                ", INPUT_PWD_TIMEOUT='" + INPUT_PWD_TIMEOUT + '\'' +
                ", BSC_WAIT_TIMEOUT='" + BSC_WAIT_TIMEOUT + '\'' +
                ", CSB_WAIT_TIMEOUT='" + CSB_WAIT_TIMEOUT + '\'' +
                ", CP_WAIT_TIMEOUT='" + CP_WAIT_TIMEOUT + '\'' +
                ", POLLING_TIMEOUT='" + POLLING_TIMEOUT + '\'' +
                ", SCAN_POLLING_INTERVAL='" + SCAN_POLLING_INTERVAL + '\'' +
                ", IS_PRINT_DIALOG='" + IS_PRINT_DIALOG + '\'' +
                ", BSC_AT_VOID_SW='" + BSC_ATVOID_SW + '\'' +
                ", SHOU_KU_AN_IS_OPEN_SHI_MING='" + SHOUKUAN_IS_OPEN_SHIMING + '\'' +
                ", SHOU_KU_AN_IS_SUPPORT_VERIFY='" + SHOUKUAN_IS_SUPPORT_VERIFY + '\'' +
                ", IS_SHIELD_PAN='" + IS_SHIELD_PAN + '\'' +
                ", SHOU_KU_AN_IS_SUPPORT_WRITE='" + SHOUKUAN_IS_SUPPORT_WRITE + '\'' +
                ", UI_BALANCE_CHECK='" + UI_BALANCE_CHECK + '\'' +
                ", BALANCE_CHECK='" + BALANCE_CHECK + '\'' +
                ", IS_SHIELD_IDCARD='" + IS_SHIELD_IDCARD + '\'' +
                ", RES_AUTH_PRT='" + RES_AUTH_PRT + '\'' +
                ", ORDER_INPUT_METHOD='" + OEDER_INPUT_METHOD + '\'' +
                ", AMT_MODIFY_SW='" + AMT_MODIFY_SW + '\'' +
                ", IS_SUPPORT_E_SIGNATURE=" + IS_SUPPORT_ELEC_SIGNATURE + '\'' +
                ", AUTH_BEFORE_INPUT_PWD=" + AUTH_BEFOR_INPUT_PWD + '\'' +
                ", IS_SHIELD_NAME=" + IS_SHIELD_NAME + '\'' +
                ", IS_SHIELD_PHONE_NUM=" + IS_SHIELD_PHONE_NUM + '\'' +
                ", IS_SUPPORT_DETAIL_REPRINT=" + IS_SUPPORT_DETAIL_REPRINT + '\'' +
                ", TRANS_DETAILS_PRT_DIALOG=" + TRANS_DETAILS_PRT_DIALOG + '\'' +
                ", UI_QR_AUTH_DIS_SW=" + UI_QR_AUTH_DIS_SW + '\'' +
                ", REN_BAO_ORDER_IDENTIFY_SW=" + RENBAO_ORDER_IDENTIFI_SW + '\'' +
                '}';
    }
}
