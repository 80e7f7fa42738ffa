package base;

/**
 * Build settings and the product (brand) types that LoginResult.brandType and
 * MerchantInfo.brandType carry, as stored under USER_PRODUCT_TYPE.
 */
public final class AppConfig {

    /** Smart POS: Bluetooth card reader through the payment SDK. */
    public static final int MPOS = 100;
    /** POS with server-made QR codes. */
    public static final int KPOS = 200;

    public static final int BRAND_KPOS = KPOS;
    public static final int kposBrandType = KPOS;
    public static final int PRODUCT_TYPE_KPOS = KPOS;
    public static final int PRODUCT_TYPE_MPOS = MPOS;
    public static final int PRODUCT_TYPE_CARD = MPOS;
    public static final int PRODUCT_TYPE_SCAN = KPOS;
    public static final int PRODUCT_TYPE_SMART_POS = MPOS;
    public static final int PRODUCT_TYPE_DIMENSION_CODE = KPOS;
    public static final int PRODUCT_TYPE_PRE_ORDER = MPOS;
    public static final int PRODUCT_TYPE_QR_CODE = KPOS;
    /** The home tab's header themes: the card-reader pay ways, and the QR pay ways. */
    public static final int PAY_WAY = MPOS;
    public static final int KSS = KPOS;

    public static final String VERSION_NAME = "1.0.0";
    public static final String environment = "release";
    public static final boolean isDebug = false;
    public static final boolean isTest = false;

    private AppConfig() {
    }
}
