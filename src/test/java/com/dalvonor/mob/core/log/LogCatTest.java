/*
 * Checks LogCat's file output and the file handler behind it. The first test switches file mode
 * off and then on, and reads the CSV under the external storage logger folder. The second test
 * drives a FileLogHandler with a tiny size limit on its own thread and sees it move on to a second
 * file. waitForText polls because the writes happen on a handler thread.
 */
package com.dalvonor.mob.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.HandlerThread;

import com.dalvonor.mob.core.log.library.logger.HandlerLogStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogCatTest {

    /**
     * Polls every 20 ms for up to five seconds and returns the last text read. A failed wait
     * therefore yields whatever the file held, or empty text if the file never appeared.
     */
    private static String waitForText(File file, String part) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        String text = "";
        while (System.currentTimeMillis() < end) {
            if (file.exists()) {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (text.contains(part)) {
                    return text;
                }
            }
            Thread.sleep(20);
        }
        return text;
    }

    @Test
    public void fileModeWritesCsvLinesOnlyWhileOn() throws Exception {
        LogMode.setLogOutMode(false);
        LogCat.t("T").d("not written");
        LogMode.setLogOutMode(true);
        LogCat.biz("order-7").t("SDK_REQUEST").d("amount %s", "12.50");

        File file = new File(Environment.getExternalStorageDirectory(), "logger/logs_0.csv");
        String text = waitForText(file, "amount 12.50");
        // Each line holds the level, then the logger tag joined with the business id and the tag
        // by a bar, then the formatted message.
        assertTrue(text, text.contains(",DEBUG,PRETTY_LOGGER-order-7|SDK_REQUEST,amount 12.50"));
        assertTrue(text, !text.contains("not written"));
    }

    @Test
    public void fileHandlerRollsToNextFileOnceFull() throws Exception {
        File dir = Files.createTempDirectory("logs").toFile();
        HandlerThread thread = new HandlerThread("log");
        thread.start();
        // Size limit 10. The first line, first line plus a newline, is 11 bytes, so the next write
        // starts logs_1.csv.
        HandlerLogStrategy strategy = new HandlerLogStrategy(new HandlerLogStrategy.FileLogHandler(thread.getLooper(), dir.getPath(), 10));
        strategy.log(3, "t", "first line\n");
        // Waiting until the first line is in logs_0.csv ensures the second write comes after it.
        waitForText(new File(dir, "logs_0.csv"), "first");
        strategy.log(3, "t", "second line\n");

        assertEquals("second line\n", waitForText(new File(dir, "logs_1.csv"), "second"));
        assertEquals("first line\n", waitForText(new File(dir, "logs_0.csv"), "first"));
    }
}
