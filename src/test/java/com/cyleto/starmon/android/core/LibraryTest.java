/*
 * Robolectric checks of three library pieces the app builds on: a plain activity hosting library
 * fragments, the bitmap cache's copy on disk, and the database adapter's schema run. Each test
 * that needs a context takes a fully set-up SplashActivity from screen().
 */
package com.cyleto.starmon.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.database.SQLException;
import android.graphics.Bitmap;

import com.cyleto.starmon.android.AppTest;
import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.SplashActivity;

import net.garleza.android.lib.app.BaseFragment;
import net.garleza.android.lib.db.BaseDBAdapter;
import net.garleza.android.lib.net.BitmapCache;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** Library pieces (net.garleza.android.lib) that the app's screens, images and database rest on. */
public class LibraryTest extends AppTest {

    /**
     * setup() runs create, start and resume, so the activity's fragment manager and delegator
     * exist when the tests read them.
     */
    private static SplashActivity screen() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void plainActivityHostsFragments() throws Exception {
        SplashActivity splash = screen();
        // Fetching the manager again must not register the delegator again, or the count below
        // would be above one.
        splash.getSupportFragmentManager();
        splash.getSupportFragmentManager();
        // The listener list is private to the manager's class, so it is read by reflection.
        Field listeners = splash.getSupportFragmentManager().getClass().getDeclaredField("mBackStackChangeListeners");
        listeners.setAccessible(true);
        assertEquals(1, Collections.frequency((List<?>) listeners.get(splash.getSupportFragmentManager()), splash.getDelegator()));

        // Added with a tag and no container; the host is not an action bar activity, so the
        // fragment must report none.
        BaseFragment fragment = new BaseFragment();
        splash.getSupportFragmentManager().beginTransaction().add(fragment, "plain").commit();
        // commit() only queues the transaction; running it attaches the fragment before the check.
        splash.getSupportFragmentManager().executePendingTransactions();
        assertNull(fragment.getActionBarActivity());
    }

    @Test
    public void imageCacheReadsItsImagesBackAfterARestart() {
        int[] noise = new int[800 * 800];
        Random random = new Random(1);
        // The OR sets the alpha byte so every pixel is opaque; the fixed seed gives the same noise
        // on each run.
        for (int i = 0; i < noise.length; i++) noise[i] = random.nextInt() | 0xFF000000;
        Bitmap image = Bitmap.createBitmap(noise, 800, 800, Bitmap.Config.ARGB_8888);
        new BitmapCache().putBitmap("#W0#H0http://127.0.0.1/img/1.png", image);

        // a new cache, as after a restart, reads it from disk
        Bitmap back = new BitmapCache().getBitmap("#W0#H0http://127.0.0.1/img/1.png");
        assertEquals(800, back.getWidth());
        assertEquals(image.getPixel(10, 20), back.getPixel(10, 20));
    }

    @Test
    public void failedSchemaStatementFailsTheCreation() throws Exception {
        BaseDBAdapter adapter = new BaseDBAdapter(screen(), "broken.db", 1, R.raw.database);
        Field script = BaseDBAdapter.class.getDeclaredField("sql");
        script.setAccessible(true);
        // Swaps the private script for two statements, the second malformed, so creation has to
        // fail on it even though the first succeeds.
        script.set(adapter, "CREATE TABLE kept (a TEXT);\nCREATE TABLES lost (b TEXT)");
        try {
            adapter.getWritableDatabase();
            fail("created without the table lost");
        } catch (SQLException expected) {
        }
    }
}
