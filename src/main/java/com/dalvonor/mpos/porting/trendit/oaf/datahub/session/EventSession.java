/*
 * Declares three empty nested classes, usable as distinct event types.
 */
package com.dalvonor.mpos.porting.trendit.oaf.datahub.session;

public class EventSession {
	public static class ACKTimeout {}
	
	public static class ACKOK {}
	
	public static class ACKFail {}
}
