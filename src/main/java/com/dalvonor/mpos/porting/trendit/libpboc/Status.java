/*
 * Result holder with an int code; hasSuccess is true exactly when the code equals OK (0), and the
 * no-argument constructor starts at OK.
 */
package com.dalvonor.mpos.porting.trendit.libpboc;

public class Status {

    public static int OK = 0;
    public static int ERROR = 1;
    private int status;

    public Status() {
        status = OK;
    }

    public Status(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public boolean hasSuccess() {
        return status == OK;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
