/*
 * Event carrying one RSSI reading as an int.
 */
package com.dalvonor.mpos.porting.trendit.org.scf4a;

public class EventRSSI {

	private int rssi;

	public EventRSSI(int rssi) {
		this.rssi = rssi;
	}

	public int getRssi() {
		return rssi;
	}
}
