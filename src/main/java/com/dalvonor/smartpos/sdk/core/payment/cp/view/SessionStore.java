/*
 * Keeps payment session values and Activity references in one process-wide static map. The values
 * are amount, merchant id, terminal id and session id. Getters cast what they find, so a value of
 * another type under the same key throws ClassCastException. An absent key returns null.
 * clearSession removes every entry, stored activities included.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.view;

import android.app.Activity;

import java.util.HashMap;

/**
 * Sesions Store for C+P 
 *
 */
public class SessionStore {

	/**
	 * A plain HashMap shared by all callers with no synchronization; entries live until
	 * clearSession or the process ends.
	 */
	private final static HashMap<String, Object> sessionValues = new HashMap<String, Object>();
	
	public static final String KEY_CP_SIGNUP_ACTIVITY = "key_activity_cpsignup";

	public static void putActivity(String key,Activity value){
		sessionValues.put(key, value);
	}
	
	public static Activity getActivity(String key){
		return (Activity) sessionValues.get(key);
	}
	
	public static String getAmount() {
		return (String) sessionValues.get("amt");
	}

	public static void setAmount(String amt){
		sessionValues.put("amt", amt);
	}
	
	public static String getMerchantId(){
		return (String) sessionValues.get("merchantId");
	}
	
	public static void setMerchantId(String merchantId){
		sessionValues.put("merchantId", merchantId);
	}

	public static String getTerminalId() {
		return (String) sessionValues.get("terminalId");
	}
	
	public static void setTerminalId(String terminalId){
		sessionValues.put("terminalId", terminalId);
	}

	public static String getSessionId() {
		return (String) sessionValues.get("sessionId");
	}
	
	public static void setSessionId(String sessionId){
		sessionValues.put("sessionId", sessionId);
	}
	
	public static void clearSession(){
		sessionValues.clear();
	}
}
