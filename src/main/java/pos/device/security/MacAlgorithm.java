package pos.device.security;

/**
 * MAC算法
 */
public enum MacAlgorithm {
    /**
     * X99算法
     */
    MAC_X99,

    /**
     * X919算法
     */
    MAC_X919,

    /**
     * ECB算法
     */
    MAC_ECB,

    /**
     * 9606算法
     */
    MAC_9606,

    /**
     * X99算法（分散）
     */
    DISPERSE_MAC_X99,

    /**
     * X919算法（分散）
     */
    DISPERSE_MAC_X919,

    /**
     * ECB算法（分散）
     */
    DISPERSE_MAC_ECB,

    /**
     * 9606算法（分散）
     */
    DISPERSE_MAC_9606
}
