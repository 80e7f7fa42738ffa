package pos.device.card;

/**
 * 刷卡设备卡类型
 */
public enum CardType2 {
    /**
     * 磁条卡
     */
    SWIPER,

    /**
     * 接触式IC卡
     */
    ICCARD,

    /**
     * 非接触式IC卡
     */
    NCCARD,

    /**
     * 非接A卡
     */
    ACARD,

    /**
     * 非接B卡
     */
    BCARD,

    /**
     * 非接M1卡
     */
    M1CARD,

    /**
     * 校验磁道
     */
    CHECK_TRACK
}
