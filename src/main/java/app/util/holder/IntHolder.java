package app.util.holder;

/**
 * A mutable int box whose public value can be changed in place.
 */
public final class IntHolder {
    public int value;

    public IntHolder(int defaultValue) {
        this.value = defaultValue;
    }

    public final int getValue() {
        return value;
    }
}
