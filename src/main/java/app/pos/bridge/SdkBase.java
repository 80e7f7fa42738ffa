/*
 * Base class that gives PosClient a static, mutable version string.
 */
package app.pos.bridge;

public class SdkBase {
    public static String version = "";
}
