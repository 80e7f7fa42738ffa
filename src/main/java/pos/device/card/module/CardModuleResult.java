package pos.device.card.module;

import java.util.Map;

public class CardModuleResult extends CardModuleBase {
    private final Integer statusCode;
    private final Map<Integer, byte[]> tags;

    public CardModuleResult(Integer statusCode, Map<Integer, byte[]> tags) {
        this.statusCode = statusCode;
        this.tags = tags;
    }

    /**
     * Returns a boxed Integer, so check for null before unboxing.
     */
    public Integer getStatusCode() {
        return statusCode;
    }

    /** The value of an EMV tag the flow collected, or null. */
    public byte[] getTag(int tag) {
        return tags.get(tag);
    }
}
