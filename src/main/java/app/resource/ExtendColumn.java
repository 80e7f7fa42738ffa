/*
 * A value pair of an integer type and arbitrary data; Gson fills it when ExtendColumnParser reads
 * a bean's extendColumn JSON.
 */
package app.resource;

import kotlin.jvm.internal.Intrinsics;

public final class ExtendColumn {
    public  int  type=0;
    public  Object data= null;

    public ExtendColumn(int type, Object data) {
        this.type = type;
        this.data = data;
    }
    public int getType(){
        return type;
    }
    public ExtendColumn(){
        this(0,null);
    }

    /**
     * Two objects are equal when their types match and their data is equal by a null-safe
     * comparison. hashCode agrees with this: it is type*31 plus data's hash, so type 2 with null
     * data hashes to 62.
     */
    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof ExtendColumn) {
                ExtendColumn other = (ExtendColumn) o;
                if (type == other.type && Intrinsics.areEqual(data, other.data)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = type * 31;
        return result + (data != null ? data.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ExtendColumn(type=" + type + ", data=" + data + ")";
    }
}
