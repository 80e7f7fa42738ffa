/*
 * Plain mutable holder for one outgoing request passed to HttpExecutor.execute. It adds
 * addressing, body and flag fields to HttpMessage's headers, timeout and content.
 */
package com.dalvonor.mob.core.network.http;

/**
 * Fields are stored as given; nothing here checks url, uploadFilePath or requestTag.
 */
public class HttpRequest extends HttpMessage {
    private String url;
    private String uploadFilePath;
    private String requestTag;
    private boolean gzip;
    private String bizId;
    private ContentType method;
    /**
     * Stays 0 unless setNetworkTimeout is called.
     */
    private int networkTimeout;
    /**
     * The setter and getter share the caller's array, so changing that array after setBody changes
     * the request body.
     */
    private byte[] body;


    /**
     * Sets only this int field; the inherited long timeout from setTimeout is stored separately
     * and is not changed.
     */
    public void setNetworkTimeout(int networkTimeout) {
        this.networkTimeout = networkTimeout;
    }

    public void setMethod(ContentType method) {
        this.method = method;
    }

    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUploadFilePath(String uploadFilePath) {
        this.uploadFilePath = uploadFilePath;
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public ContentType getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }


    public int getNetworkTimeout() {
        return networkTimeout;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }

    public byte[] getBody() {
        return body;
    }

    public String getRequestTag() {
        return requestTag;
    }

    public boolean isGzip() {
        return this.gzip;
    }

    public String getBizId() {
        return bizId;
    }

    public String toString() {
        // Appends the url to the inherited headers-and-content dump; a null url prints as null.
        return super.toString() +
                "url :\n" +
                url + ";\n";

    }
}
