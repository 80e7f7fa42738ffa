package com.dalvonor.mob.core.network.api;

import java.util.HashMap;
import java.util.Map;

/**
 * 响应参数实体类 
 * 
 */
public class ResponseParams {
	
	/**
	 * 请求头域
	 */
	private Map<String, String> headers = new HashMap<String, String>();
	
	/**
	 * 响应数据
	 */
	private String content = "";
	
	/**
	 * 添加响应头
	 */
	public void addHeader(String key, String value) {
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		// A repeated key replaces the earlier value.
		headers.put(key, value);
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @return the headers
	 */
	public Map<String, String> getHeaders() {
		return headers;
	}
	
	/**
	 * @param content the content to set
	 */
	public final void setContent(String content) {
		this.content = content;
	}

	/**
	 * @param headers the headers to set
	 */
	public final void setHeaders(Map<String, String> headers) {
		if (this.headers == null) {
			this.headers = new HashMap<String, String>();
		}
		// Prior entries are dropped and the given entries are copied in, so the caller's map stays
		// separate. A null argument throws from putAll.
		if (this.headers != null && this.headers.size() > 0) {
			this.headers.clear();
		}
		this.headers.putAll(headers);
	}
	

}
