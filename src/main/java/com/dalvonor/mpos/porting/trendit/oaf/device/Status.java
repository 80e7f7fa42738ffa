/*
 * Base status holder for replies such as EchoInfo. The int status is compared against OK (0) or
 * ERROR (1), and hasSuccess is true only while status equals OK.
 */
package com.dalvonor.mpos.porting.trendit.oaf.device;

import java.io.Serializable;

public class Status implements Serializable {

    public static int OK = 0;

    public static int ERROR = 1;

    private int status;

    /**
     * The no-argument form starts at OK, so a reply counts as successful until setStatus changes
     * it.
     */
    public Status() {
        this.status = OK;
    }

    public Status(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public boolean hasSuccess() {
        return this.status == OK;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
