package com.dalvonor.mpos.porting.trendit.common;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** Reads a firmware file in packets. */
public class FileOperation {

    public static int getFileSizes(File file) throws Exception {
        return (int) file.length();
    }

    /** Reads len bytes of packet number packetIndex (from 1), packets being maxLength bytes apart. */
    public static byte[] readFileByRandomAccess(FileBean fileBean, int packetIndex, int len, int maxLength) {
        byte[] data = new byte[len];
        try (RandomAccessFile file = new RandomAccessFile(fileBean.getFilePath(), "r")) {
            file.seek((long) (packetIndex - 1) * maxLength);
            file.readFully(data);
        } catch (IOException e) {
            LogUtils.debug("readFileByRandomAccess: {}", e.getMessage());
            throw new IllegalStateException("Cannot read packet " + packetIndex + " of firmware file", e);
        }
        return data;
    }
}
