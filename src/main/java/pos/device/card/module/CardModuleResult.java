package pos.device.card.module;

public class CardModuleResult extends CardModuleBase {
    /**
     * Returns a boxed Integer, so check for null before unboxing.
     */
    public Integer getStatusCode() {
        throw null;
    }
}
