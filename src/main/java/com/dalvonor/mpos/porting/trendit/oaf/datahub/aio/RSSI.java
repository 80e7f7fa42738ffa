/*
 * Declares one request for remote signal strength, returning nothing.
 */
package com.dalvonor.mpos.porting.trendit.oaf.datahub.aio;

public interface RSSI {

    void getRSSI();
}
