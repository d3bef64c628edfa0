/*
 * Exercises ImageCacheDao's file naming, its size and age pruning of a cache folder, and the two
 * image loaders' fallback to files the DAO has cached. The file helper writes files of a chosen
 * size and age. The loader test serves nothing, so any bitmap must come from disk.
 */
package com.melrolix.mobile.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.melrolix.mobile.ui.AppTestCase;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ImageCacheTest extends AppTestCase {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String ICON = "http://localhost:18765/icons/fee.png";
    private final Context context = RuntimeEnvironment.getApplication();
    private final ImageCacheDao dao = new ImageCacheDao(context);

    private static File file(File dir, String name, long size, long age) throws Exception {
        File file = new File(dir, name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its size without writing data, so a 3,200,000-byte file is
            // cheap to make.
            raf.setLength(size);
        }
        // Backdating the modified time makes a larger age mean an older file.
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    @Test
    public void fileNamesKeepLettersAndDigits() throws Exception {
        // Only letters and digits survive: the colon, slashes and dots of ICON are dropped.
        assertEquals("httplocalhost18765iconsfeepng", dao.URLConvertFileName(ICON));
    }

    @Test
    public void removeCacheDropsTheOldestPastThirtyMegabytes() throws Exception {
        File dir = Files.createTempDirectory("cache").toFile();
        for (int i = 1; i <= 9; i++) {
            // f1 is one minute old and f9 nine, 28,800,000 bytes in all, which the first
            // removeCache must leave alone.
            file(dir, "f" + i, 3200000, i * 60000L);
        }
        dao.removeCache(dir.getAbsolutePath());
        assertEquals(9, dir.list().length);
        // A tenth file brings the total to 32,000,000 bytes; the four oldest, f7 to f10, are
        // removed and 19,200,000 bytes remain.
        file(dir, "f10", 3200000, 10 * 60000L);
        dao.removeCache(dir.getAbsolutePath());
        String[] left = dir.list();
        Arrays.sort(left);
        assertArrayEquals(new String[] {"f1", "f2", "f3", "f4", "f5", "f6"}, left);
    }

    @Test
    public void removeExpiredCacheAfterSevenDays() throws Exception {
        File dir = Files.createTempDirectory("cache").toFile();
        // Eight and six days old fall on either side of the seven-day limit, and each is checked
        // by its own name.
        File old = file(dir, "old", 1, 8 * DAY);
        File fresh = file(dir, "fresh", 1, 6 * DAY);
        dao.removeExpiredCache(dir.getAbsolutePath(), "old");
        dao.removeExpiredCache(dir.getAbsolutePath(), "fresh");
        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }

    @Test
    public void loadersFallBackToTheirFileCaches() throws Exception {
        serve(null);
        byte[] png = Files.readAllBytes(new File("stubs/portal/icons/fee.png").toPath());
        String dir = new File(context.getFilesDir(), "image").getAbsolutePath();
        AtomicReference<Bitmap> loaded = new AtomicReference<>();

        BannerImageAnsyLoader banners = new BannerImageAnsyLoader(context);
        BannerImageAnsyLoader.ImageAnsyLoadListener ignored = new BannerImageAnsyLoader.ImageAnsyLoadListener() {
            @Override
            public void OnImageLoadComplete(String imageURL, Bitmap bitmap) {
            }

            @Override
            public void OnImageLoadError(String imageURL) {
            }
        };
        // The banner cache key is the version followed by the URL, so a bitmap saved under 1.0 is
        // found for version 1.0 but not for 2.0.
        dao.cacheImageFromByteArray(png, "1.0" + ICON, dir);
        // A cache hit is returned at once; with version 2.0 there is no file and the download
        // fails, giving null.
        assertNotNull(banners.loadImage(ICON, "1.0", ignored));
        assertNull(banners.loadImage(ICON, "2.0", ignored));

        ImageAnsyLoader icons = new ImageAnsyLoader(context);
        // The icon loader keys on the bare URL and returns null at once even with a cached file.
        // The bitmap arrives later through the listener, which stores it in the reference for the
        // test to read.
        dao.cacheImageFromByteArray(png, ICON, dir);
        assertNull(icons.loadImage(ICON, new ImageAnsyLoader.ImageAnsyLoadListener() {
            @Override
            public void OnImageLoadComplete(String imageURL, Bitmap bitmap) {
                loaded.set(bitmap);
            }

            @Override
            public void OnImageLoadError(String imageURL) {
            }
        }));
        assertEquals(48, await(loaded::get).getWidth());
    }
}
