package pos.device.security;

/**
 * 安全用途
 */
public enum SecurityPurpose {
    /**
     * 提供给数据加密
     */
    DATAENCRYPT,

    /**
     * 提供给PIN密码加密
     */
    PININPUT,

    /**
     * 提供给计算MAC
     */
    MAC
}
