/*
 * Base for HTTP messages, holding a header map, a timeout, optional body text and an optional
 * InputStream. close releases the stream and clears the reference, so calling it a second time
 * does nothing.
 */
package com.dalvonor.mob.core.network.http;

import com.dalvonor.mob.core.network.http.util.HeaderFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class HttpMessage {

    private Map<String, String> headers = new HashMap<>();
    private long timeout;
    private InputStream inputStream;
    private String content;


    /**
     * Returns the live map, so changes made through it change this message.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void addHeader(String key, String value) {
        if (null == headers) {
            headers = new HashMap<>();
        }
        headers.put(key, value);
    }

    /**
     * Replaces every existing header with the given ones; a null argument makes HashMap.putAll
     * throw NullPointerException after the old headers have been cleared.
     */
    public void setHeaders(Map<String, String> headers) {
        if (null == this.headers) {
            this.headers = new HashMap<>();
        }
        if (null != this.headers && this.headers.size() > 0) {
            this.headers.clear();
        }
        this.headers.putAll(headers);
    }

    public String getContent() {
        return content;
    }

    public long getTimeout() {
        return timeout;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void close() throws IOException {
        if (null != inputStream) {
            inputStream.close();
            inputStream = null;
        }
    }

    @Override
    public String toString() {
        // Content is concatenated as is, so a null content prints as the word null.
        return "headers :\n" + HeaderFormatter.format(headers) + "\n" +
                "requestContent :\n" +
                content + "\n";
    }
}
