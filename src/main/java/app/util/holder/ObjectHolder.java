package app.util.holder;

/**
 * Pairs an int type, fixed at construction, with untyped data that is null until setData is
 * called.
 */
public class ObjectHolder {
    public int type;

    public ObjectHolder(int type) {
        this.type = type;
    }

    public Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
