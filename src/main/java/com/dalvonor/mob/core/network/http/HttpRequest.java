package com.dalvonor.mob.core.network.http;

/**
 * Fields are stored as given; nothing here checks url, uploadFilePath or requestTag.
 */
public class HttpRequest extends HttpMessage {
    private String url;
    private String uploadFilePath;
    private String requestTag;
    private boolean async;
    private String bizId;
    private ContentType method;
    /**
     * Stays 0 unless setNetworkTimeout is called.
     */
    private int networkTimeout;
    private byte[] body;


    public void setNetworkTimeout(int networkTimeout) {
        this.networkTimeout = networkTimeout;
    }

    public void setMethod(ContentType method) {
        this.method = method;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    /**
     * Stores the array reference, so later changes to the array show up in the request.
     */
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

    public boolean isAsync() {
        return this.async;
    }

    public String getBizId() {
        return bizId;
    }

    /**
     * Adds the url after the headers and content that HttpMessage prints.
     */
    public String toString() {
        return super.toString() +
                "url :\n" +
                url + ";\n";

    }
}
