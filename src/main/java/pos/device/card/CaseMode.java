package pos.device.card;

/**
 * 卡号大小写模式
 */
public enum CaseMode {
    /**
     * 激活卡号的小写字母输入
     */
    ALLOW_LOWER,
    /**
     * 不激活卡号的小写字母输入
     */
    UN_ALLOW_LOWER
}
