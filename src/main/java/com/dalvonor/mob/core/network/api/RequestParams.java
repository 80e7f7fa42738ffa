package com.dalvonor.mob.core.network.api;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数实体类 
 * 
 */
public class RequestParams {
	
	/**
	 * 请求的标识
	 */
	private String bizId;
	
	/**
	 * 请求地址
	 */
	private String url;
	
	/**
	 * 请求头域
	 */
	private Map<String, String> headers;
	
	/**
	 * 请求数据体
	 */
	private String requestContent;
	
	/**
	 * 上传文件地址
	 */
	private String uploadFilePath;
	
	/**
	 * 超时时间
	 */
	private int networkTimeout;
	
	/**
	 * 请求TAG
	 */
	private String tag;
	
	/**
	 * 默认超时时间，全局共享网络取值规则： 应用默认值 60秒.
	 */
	private final int DEFAULT_NETWORK_TIMEOUT = 60 * 1000;
	
	/**
	 * 是否默认服务器证书验证： false。
	 */
	private final boolean DEFAULT_VERIFY_SERVER = false;

	/**
	 * 是否开启gzip压缩
	 */
	private final boolean DEFAULT_IS_GZIP = false;
	
	/**
	 * 是否进行服务器证书校验
	 */
	private boolean isVerifyServer;
	
	/**
	 * 是否开始压缩
	 */
	private boolean isGzip;
	
	/**
	 * 初始化信息
	 */
	public RequestParams() {
		// Every String starts as "" and headers as an empty map, so getters return non-null values
		// until a setter stores null.
		bizId = "";
		url = "";
		// 60 * 1000 ms is 60 s.
		networkTimeout = DEFAULT_NETWORK_TIMEOUT;
		isVerifyServer = DEFAULT_VERIFY_SERVER;
		isGzip = DEFAULT_IS_GZIP;
		headers = new HashMap<String, String>();
		requestContent = "";
		uploadFilePath = "";
		tag = "";
	}
	
	/**
	 * 添加请求头
	 */
	public void addHeader(String key, String value) {
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		// A repeated key replaces the earlier value.
		headers.put(key, value);
	}
	
	/**
	 * 请求的标识
	 * @param bizId the bizId to set
	 */
	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	/**
	 * 请求headers
	 * @param headers the headers to set
	 */
	public void setHeaders(Map<String, String> headers) {
		if (this.headers == null) {
			this.headers = new HashMap<String, String>();
		}
		// Existing entries are cleared and then the given map's entries are copied in, so later
		// changes to the argument map do not reach this object. A null argument throws from
		// putAll.
		if (this.headers != null && this.headers.size() > 0) {
			this.headers.clear();
		}
		this.headers.putAll(headers);
	}

	/**
	 * 是否开启gzip压缩
	 * @param isGzip the isGzip to set
	 */
	public void setIsGzip(boolean isGzip) {
		this.isGzip = isGzip;
	}

	/**
	 * 是否验证服务器的证书
	 * @param isVerifyServer the isVerifyServer to set
	 */
	public void setIsVerifyServer(boolean isVerifyServer) {
		this.isVerifyServer = isVerifyServer;
	}

	/**
	 * 网络请求超时时间
	 * @param networkTimeout the networkTimeout to set
	 */
	public void setNetworkTimeout(int networkTimeout) {
		this.networkTimeout = networkTimeout;
	}

	/**
	 * 请求体的数据
	 * @param requestContent the requestContent to set
	 */
	public void setRequestContent(String requestContent) {
		this.requestContent = requestContent;
	}

	/**
	 * 请求TAG
	 * @param tag the tag to set
	 */
	public void setRequestTag(String tag) {
		this.tag = tag;
	}
	
	/**
	 * 请求上传文件地址
	 * @param uploadFilePath the uploadFilePath to set
	 */
	public void setRequestUploadFilePath(String uploadFilePath) {
		this.uploadFilePath = uploadFilePath;
	}

	/**
	 * 请求地址
	 * @param url the url to set
	 */
	public void setRequestUrl(String url) {
		this.url = url;
	}
	
	/**
	 * 获取请求bizId
	 * @return the bizId
	 */
	public String getBizId() {
		return bizId;
	}

	/**
	 * 获取请求headers
	 * @return the headers
	 */
	public Map<String, String> getHeaders() {
		// Returns the internal map itself, and RequestService hands this same reference to
		// HttpRequest.setHeaders.
		return headers;
	}
	
	/**
	 * 获取是否gzip
	 * @return the isGzip
	 */
	public boolean getIsGzip() {
		// RequestService forwards this flag through HttpRequest.setGzip, and ParamsRequest
		// compresses the body when it is true.
		return isGzip;
	}

	/**
	 * 获取是否验证服务器端
	 * @return the isVerifyServer
	 */
	public boolean getIsVerifyServer() {
		return isVerifyServer;
	}

	/**
	 * 获取网络请求超时时间
	 * @return the networkTimeout
	 */
	public int getNetworkTimeout() {
		return networkTimeout;
	}

	/**
	 * 获取请求数据体
	 * @return the requestContent
	 */
	public String getRequestContent() {
		return requestContent;
	}

	/**
	 * 获取请求TAG
	 * @return the tag
	 */
	public String getRequestTag() {
		return tag;
	}
	
	/**
	 * 获取请求上传文件地址
	 * @return the uploadFilePath
	 */
	public String getRequestUploadFilePath() {
		return uploadFilePath;
	}

	/**
	 * 获取请求地址
	 * @return the url
	 */
	public String getRequestUrl() {
		return url;
	}


	@Override
	public String toString() {
		// Headers, tag and the other fields are left out of this text.
		return "requestContent :" + requestContent + "\nurl :" + url + "\n";
	}

}
