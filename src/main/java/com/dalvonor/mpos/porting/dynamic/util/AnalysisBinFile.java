/*
 * Loads a binary file, turns its bytes into one text string through DCCharUtils.showResult16Str,
 * and splits that string into a header part and a COS part. analysis() must run and return true
 * before getTitleData() or getCosData() return anything but null.
 */
package com.dalvonor.mpos.porting.dynamic.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class AnalysisBinFile {
    private String TAG = "AnalysisBinFile";

    private String titledata;
    private StringBuffer cosdata;
    private final File file;

    public AnalysisBinFile(File file) {
        this.file = file;
    }

    public boolean analysis() {
        try {
            StringBuffer sb = new StringBuffer();
            InputStream is = new FileInputStream(file);
            byte[] b = new byte[1024];
            for (int len; (len = is.read(b)) != -1;) {
                // A read may fill only part of the buffer, so only the first len bytes are copied
                // out; otherwise bytes left over from an earlier read would be appended too.
                if (len < 1024) {
                    byte[] sub = new byte[len];
                    System.arraycopy(b, 0, sub, 0, len);
                    sb.append(DCCharUtils.showResult16Str(sub));
                } else {
                    sb.append(DCCharUtils.showResult16Str(b));
                }

            }
            is.close();
            if (sb.length() < 2500) {
                return false;
            }
            // 前 2048 个十六进制字符为头部数据，其余为 COS 数据
            titledata = sb.substring(0, 2048);
            cosdata = new StringBuffer(sb.substring(2048, sb.length()));
            DCLogUtils.showLogD("cosDataLen" + cosdata.length() / 2);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public StringBuffer getCosData() {
        return cosdata;
    }

    public String getTitleData() {
        return titledata;
    }
}
