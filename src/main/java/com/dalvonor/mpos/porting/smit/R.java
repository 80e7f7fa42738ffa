package com.dalvonor.mpos.porting.smit;

/**
 * 资源ID
 * 
 */
public final class R {
    private R() {
    }

    public static final class string {

        public static final int app_name = 2131755036;

        private string() {
        }
    }
}
