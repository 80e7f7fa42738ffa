/*
 * Keeps the running Application in a static field that onCreate sets, and lazily opens a disk
 * cache that writes each Serializable value to its own file under cacheDir/AppCache. Before
 * onCreate runs, getInstance, get and Companion all return null. getCache and resetCache lock on
 * the same object, so after a reset the next getCache builds a new DiskCache over the same
 * directory.
 */
package base.core;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The Application base: holds the running application and its disk cache.
 */
public class AppContext extends Application {

    public static final Companion Companion = new Companion();

    private static AppContext instance;

    private DiskCache cache;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppContext getInstance() {
        return instance;
    }

    /**
     * Creates the DiskCache only on first use. The directory itself is made later, by the first
     * put.
     */
    public synchronized DiskCache getCache() {
        if (cache == null) {
            cache = new DiskCache(new File(getCacheDir(), "AppCache"));
        }
        return cache;
    }

    /**
     * Drops every cached entry and starts an empty cache.
     */
    public synchronized void resetCache() {
        try {
            getCache().clearAll();
        } catch (IOException ignored) {
        }
        // A failed delete is ignored and the field is still cleared, so the next getCache starts
        // over on whatever files remain.
        cache = null;
    }

    public static AppContext get() {
        return instance;
    }

    public static int getStatusBarHeight() {
        int id = instance.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? instance.getResources().getDimensionPixelSize(id) : 0;
    }

    public static final class Companion {
        /**
         * Returns the same static instance as AppContext.getInstance.
         */
        public AppContext getInstance() {
            return instance;
        }

        public Context getContext() {
            return instance;
        }
    }

    /**
     * One serialized file per key.
     */
    public static final class DiskCache {
        private final File dir;

        DiskCache(File dir) {
            this.dir = dir;
        }

        public Object get(String key) throws IOException, ClassNotFoundException {
            File file = new File(dir, key);
            // A key that was never put, or whose file was removed, gives null.
            if (!file.exists()) {
                return null;
            }
            try (FileInputStream fileIn = new FileInputStream(file);
                 ObjectInputStream in = new ObjectInputStream(fileIn)) {
                return in.readObject();
            }
        }

        public void put(String key, Serializable value) throws IOException {
            // Creates the directory on the first write. A put on an existing key replaces that
            // key's file.
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
                out.writeObject(value);
            }
        }

        public void clearAll() throws IOException {
            // listFiles returns null when the directory does not exist yet, and that counts as
            // already empty. The first file that cannot be deleted stops the loop with an
            // exception, and the files after it stay.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (!file.delete()) {
                        throw new IOException("cannot delete " + file);
                    }
                }
            }
        }
    }
}
