/*
 * Card-read outcomes: a magnetic swipe that succeeded or failed, or which contactless card type
 * (A, B or M1) was found; toString gives the description.
 */
package pos.device.card;

public enum CardReadStatus {
   /**
    * 磁卡刷卡成功
    */
    SWIPE_CARD_SUCCESS("磁卡刷卡成功"),

    /**
     * 磁卡刷卡完成，但是刷卡失败
     */
    SWIPE_CARD_FAILED("磁卡刷卡完成，但是刷卡失败"),

    NCCARD_ACARD("非接卡为A卡"),

    NCCARD_BCARD("非接卡为B卡"),

    NCCARD_M1CARD("非接卡为M1卡");

   public String description;

   CardReadStatus(String description) {
       this.description = description;
   }

    @Override
    public String toString() {
        return description;
    }
}
