package net.garleza.android.lib.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.util.Logger;

/**
 * A disk cache for use with an ImageLoader, backed by a memory cache.
 */
public class BitmapCache extends DiskBasedCache implements ImageLoader.ImageCache
{
    /**
     * Read from the application config when the class loads, so the application must be set up
     * before first use.
     */
    private static final int DEFAULT_CACHE_SIZE = BaseApplication.getBaseApplicationContext().getConfig().getDefaultCacheSize();
    private static final File DEFAULT_CACHE_DIRECTORY = BaseApplication.getBaseApplicationContext().getConfig().getDefaultCacheDirectory();

    public BitmapCache()
    {
        this(DEFAULT_CACHE_DIRECTORY);
    }

    public BitmapCache(File rootDirectory)
    {
        this(rootDirectory, DEFAULT_CACHE_SIZE);
    }

    public BitmapCache(File rootDirectory, int maxCacheSizeInBytes)
    {
        super(rootDirectory, maxCacheSizeInBytes);
        // Reads back the entries written before, so they hit after the app restarts.
        initialize();
    }

    /**
     * Returns a cache size equal to approximately one eighth of the available memory for this memory class.
     */
    public static int getDefaultLruCacheSize()
    {
        // Result is in kilobytes: a 64 MiB heap gives 65536 KB, and one eighth of that is 8192.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        return maxMemory / 8;
    }

    @Override
    public Bitmap getBitmap(String url)
    {
        Bitmap bitmap = null;

        // Memory cache first; disk is read only on a miss.
        if (memCache != null)
        {
            bitmap = memCache.getBitmap(url);
            if (bitmap != null)
                return bitmap;
        }

        Cache.Entry entry = get(url);
        if (entry == null)
            return null;

        byte[] buffer = entry.data;
        bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);

        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap)
    {
        Cache.Entry entry = new Cache.Entry();

        try
        {
            // Stored as a PNG, which getBitmap decodes. If this runs out of memory, no disk entry
            // is written, but the memory cache below still gets the bitmap.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(bitmap.getByteCount());
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
            entry.data = buffer.toByteArray();
            put(url, entry);
        } catch (OutOfMemoryError error)
        {
            Logger.e(error);
        } catch (NoSuchMethodError error)
        {
            // getByteCount() is missing on older platforms
            try
            {
                // Rows times height gives the same byte count as getByteCount().
                ByteArrayOutputStream buffer = new ByteArrayOutputStream(bitmap.getRowBytes() * bitmap.getHeight());
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
                entry.data = buffer.toByteArray();
                put(url, entry);
            } catch (OutOfMemoryError error2)
            {
                Logger.e(error2);
            }
        }

        // Runs whether or not the disk write succeeded.
        if (memCache != null)
            memCache.putBitmap(url, bitmap);
    }

    private BitmapLruCache memCache = new BitmapLruCache(getDefaultLruCacheSize());
}
