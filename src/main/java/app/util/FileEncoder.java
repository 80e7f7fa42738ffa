package app.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.pos.bridge.HexUtil;

public class FileEncoder {

    /** A file's content as hex, as the page takes a firmware image; null when it cannot be read. */
    public static String encodeFile(String path) {
        try {
            return HexUtil.bytesToHex(Files.readAllBytes(Paths.get(path)));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
