/*
 * Holds service-wide request settings: a timeout in milliseconds, a maximum concurrent request
 * count and a server-certificate check flag, starting at 60000 ms, 5 and false. RequestService
 * clones the caller's instance once at construction and gives the copy to DefaultHttpStack. Later
 * setter calls on the caller's object therefore do not reach the running service, while the object
 * returned by getRequestConfiguration is that held copy. Setters store values as given, including
 * zero or negative numbers.
 */
package com.dalvonor.mob.core.network.api;

/**
 * 当前请求所需要的配置信息，如网络超时、是否服务器证书验证等。
 * 
 */
public class RequestConfiguration implements Cloneable {

    /**
     * 网络超时时间，默认60s
     */
    private int networkTimeout;

    /**
     * 最大并发请求数数量。
     * 
     */
    private int maxConcurrentRequest;

    /**
     * 是否默认服务器证书验证 ，默认为false。
     * 
     */
    private boolean verifyServer;

    /**
     * 默认超时时间，全局共享网络取值规则： 应用默认值 60秒.
     * 
     */
    private static final int DEFAULT_NETWORK_TIMEOUT = 60000;

    /**
     * 默认最大并发请求数量：5。
     * 
     * 
     */
    private static final int DEFAULT_MAX_CONCURRENT_REQUEST = 5;

    /**
     * 是否默认服务器证书验证： false。
     * 
     * 
     */
    private static final boolean DEFAULT_VERIFY_SERVER = false;

    /**
     * 构造函数。
     * 
     */
    public RequestConfiguration() {
        this.networkTimeout = DEFAULT_NETWORK_TIMEOUT;
        this.maxConcurrentRequest = DEFAULT_MAX_CONCURRENT_REQUEST;
        this.verifyServer = DEFAULT_VERIFY_SERVER;
    }

    /**
     * 用默认配置信息初始化构造一个请求配置。
     * 
     * @return 默认请求配置
     */
    public static RequestConfiguration getDefaultConf() {
        return new RequestConfiguration();
    }

    /**
     * 用于复制配置信息。
     */
    @Override
    public Object clone() {
        Object obj = null;
        try {
            // All fields are primitives, so the shallow copy from Object.clone is a full,
            // independent copy. Because the class implements Cloneable, the catch branch, which
            // would return null, is not reached.
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }

    /**
     * 获取最大并发请求数量。
     * 
     * @return 最大并发请求数量
     */
    public int getMaxConcurrentRequest() {
        return maxConcurrentRequest;
    }

    /**
     * 获取网络请求超时取值时间。
     * 
     * @return 网络请求超时取值时间
     */
    public int getNetworkTimeout() {
        return networkTimeout;
    }

    /**
     * 获取是否校验服务器证书。
     * 
     * @return 是否校验服务器证书
     */
    public boolean getVerifyServer() {
        return verifyServer;
    }

    /**
     * 设置最大并发请求数量。
     * 
     * @param maxRequestCount
     *            最大并发请求数量。
     */
    public void setMaxConcurrentRequest(int maxRequestCount) {
        this.maxConcurrentRequest = maxRequestCount;
    }

    /**
     * 设置网络请求超时取值时间。
     * 
     * @param timeout
     *            超时取值时间，单位ms。
     */
    public void setNetworkTimeout(int timeout) {
        this.networkTimeout = timeout;
    }

    /**
     * 设置是否校验服务器证书。
     * 
     * @param isVerifyServer
     *            配置项：true是、false为否，默认为false。
     */
    public void setVerifyServer(boolean isVerifyServer) {
        this.verifyServer = isVerifyServer;
    }

}
