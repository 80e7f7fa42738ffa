/*
 * Helpers for gzip bodies. ParamsRequest calls isGzipEncoding on response headers and then
 * gzipDecompress, and calls gzipCompress for request bodies when gzip is on.
 */
package com.dalvonor.mob.core.network.http.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip压缩工具类
 */
public class GzipUtil {
	
	private static final String GZIP_ENCODING = "gzip";
	
	private static final String CHARSET_UTF8 = "UTF-8";
	private static final String CHARSET_ISO_8859_1 = "ISO-8859-1";
	
	/**
	 * 判断是否gzip编码
	 */
	public static boolean isGzipEncoding(String contentType, String contentEncoding) {
		boolean isContentType = false;
		boolean isContentEncoding = false;
		// Matches only the substrings gzip or GZIP, so "gzip, deflate" counts but "Gzip" does not.
		// Either header alone is enough, and a null header counts as absent.
		if (contentType != null && (contentType.contains(GZIP_ENCODING) || contentType.contains(GZIP_ENCODING.toUpperCase()))) {
			isContentType = true;
		}
		if (contentEncoding != null && (contentEncoding.contains(GZIP_ENCODING) || contentEncoding.contains(GZIP_ENCODING.toUpperCase()))) {
			isContentEncoding = true;
		}
		return (isContentEncoding || isContentType);
	}
	
	/**
	 * gzip压缩 
	 */
	public static byte[] gzipCompress(String content){
		if(content == null || "".equals(content)){
			return "".getBytes();
		}
        try{
            ByteArrayOutputStream receiver = new ByteArrayOutputStream();
            GZIPOutputStream gzipOut = new GZIPOutputStream(receiver);
            gzipOut.write(content.getBytes(CHARSET_UTF8));
            gzipOut.close();
            // Decoding and re-encoding as ISO-8859-1 maps each byte to one char and back, so the
            // returned bytes equal the compressed stream's bytes.
            String returnStr = receiver.toString(CHARSET_ISO_8859_1);
            return returnStr.getBytes(CHARSET_ISO_8859_1);
        }catch(Exception e){
            // Any failure while compressing is printed and yields an empty array instead of
            // throwing.
            e.printStackTrace(); 
        }
		return new byte[0];
    } 
	
	/**
	 * gzip解压 
	 */
    public static byte[] gzipDecompress(byte[] gzipBytes) throws Exception{
    	String str = "";
    	// The stream is built outside the try, so input without a valid gzip header throws here.
    	// Every exception propagates to the caller.
    	GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(gzipBytes));
    	try {
    	BufferedReader in = new BufferedReader(new InputStreamReader(gzip, CHARSET_UTF8));
    	String line = "";
    	// Read in character blocks so that line breaks are kept as they are.
    	char[] buf = new char[1024];
    	int n;
    	while ((n = in.read(buf)) != -1) {
    		str += new String(buf, 0, n);
    	}
    	// The text was decoded as UTF-8 but is re-encoded here with the platform default charset.
    	return str.getBytes();
    	} finally {
    		gzip.close();
    	}
    }

}
