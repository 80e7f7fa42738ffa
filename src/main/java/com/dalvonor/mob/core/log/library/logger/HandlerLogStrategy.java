/*
 * Moves log file writes onto a Looper thread: log posts each message to a Handler, and
 * FileLogHandler appends the text to numbered CSV files in one directory. The priority rides in
 * the Message what field and the text in obj, and the tag is not sent. Messages sent to one
 * handler are written one at a time, in the order they were posted.
 */
package com.dalvonor.mob.core.log.library.logger;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class HandlerLogStrategy implements LogStrategy {

    private final Handler handler;

    public HandlerLogStrategy(Handler handler) {
        this.handler = handler;
    }


    @Override
    public void log(int priority, String tag, String message) {
        // handleMessage casts obj back to String, so a null message is written by
        // FileWriter.append as the text null.
        handler.sendMessage(handler.obtainMessage(priority, message));
    }


    public static class FileLogHandler extends Handler {

        private final String directory;

        private final int maxFileSize;

        public FileLogHandler(Looper looper, String directory, int maxFileSize) {
            super(looper);
            this.directory = directory;
            this.maxFileSize = maxFileSize;
        }

        // Keeps writing to the last numbered file until it reaches the size limit, then starts the next one.
        private File findLogFile(String directory, String name) {
            File dir = new File(directory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Example: with logs_0.csv and logs_1.csv present and maxFileSize 1000, a 400-byte
            // logs_1.csv is returned, while at 1000 bytes or more logs_2.csv is returned. The scan
            // stops at the first missing index, and the size test runs before the append, so a
            // file can pass the limit by one message.
            File prev = null;
            File file = new File(dir, String.format("%s_%s.csv", name, 0));
            for (int i = 0; file.exists(); i++) {
                prev = file;
                file = new File(dir, String.format("%s_%s.csv", name, i + 1));
            }
            if (prev != null) {
                if (prev.length() < maxFileSize) {
                    return prev;
                }
                return file;
            }
            // Reached only when logs_0.csv does not exist yet, so numbering starts at 0.
            return file;
        }

        private void write(FileWriter writer, String message) throws IOException {
            writer.append(message);
        }

        @Override
        public void handleMessage(Message message) {
            String log = (String) message.obj;
            File file = findLogFile(directory, "logs");
            FileWriter writer = null;
            try {
                writer = new FileWriter(file, true);
                write(writer, log);
                writer.flush();
                writer.close();
            } catch (IOException exception) {
                // A failed write drops that message; the writer is closed only if it was opened,
                // and errors from that close are ignored.
                if (writer != null) {
                    try {
                        writer.flush();
                        writer.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }
}
