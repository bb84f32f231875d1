/*
 * Drives the library's photo picker from request to result. Each test starts
 * CameraUtilDelegateActivity with a request code, answers the gallery pick or camera capture it
 * starts, and may run its crop screen. It then reads the path and deletable flag the picker
 * returns once its delay has passed. The Media provider, registered before every test, answers all
 * media store calls, so every scan and every read or write of a media Uri goes through its path
 * list. The controller from start() lets a test save, recreate or rebuild the picker between its
 * request and the answer.
 */
package com.cyleto.starmon.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.cyleto.starmon.android.AppTest;

import net.garleza.android.lib.app.camera.CameraUtilDelegateActivity;
import net.garleza.android.lib.app.camera.crop.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * J34: the library's photo picker started for a result, with the host's gallery, camera and media
 * store played here: the media store keeps a row per scanned file, as the platform does for the
 * camera's output file of an app built for SDK 21, and hands its rows in no set order (here by
 * path) unless sorted by id.
 */
public class PhotoPickerTest extends AppTest {
    private Media media;

    @Before
    public void mediaStore() {
        // Registered under the media store authority, so scans, queries and file opens on media
        // Uris reach this instance; a new one per test restarts row ids at 1.
        media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    @Test
    public void asIsReturnsThePickedOrTakenPicture() throws Exception {
        File photo = photo("a.jpg", 40, 30);
        CameraUtilDelegateActivity picker = start(1001).get();
        gallery(picker, scan(photo));
        // A gallery pick hands back the original file's path, marked not deletable.
        assertEquals(photo.getPath(), result(picker, false));

        // the camera, while the picker's process dies and comes back
        ActivityController<CameraUtilDelegateActivity> first = start(1003);
        Intent capture = shadowOf(first.get()).getNextStartedActivity();
        Bundle saved = new Bundle();
        // Saved after the capture intent went out, so the rebuilt picker starts from the first
        // one's state.
        first.saveInstanceState(saved);
        // The static field is set before the rebuild; the next check shows the rebuilt picker does
        // not start the camera a second time.
        CameraUtilDelegateActivity.process = CameraUtilDelegateActivity.Process.DONE;
        picker = Robolectric.buildActivity(CameraUtilDelegateActivity.class, first.getIntent()).setup(saved).get();
        assertNull(shadowOf(picker).getNextStartedActivity());
        // The camera writes into the output Uri the first instance created, and the result goes to
        // the rebuilt one.
        snap(capture, 40, 30);
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
        // That Uri came from a scan, so the picker's output file is the newest path in the media
        // store; a camera result is deletable.
        assertEquals(media.paths.get(media.paths.size() - 1), result(picker, true));

        // a camera that keeps its picture in its own folder and adds it to the media store
        picker = start(1003).get();
        capture = shadowOf(picker).getNextStartedActivity();
        File taken = photo("taken.jpg", 40, 30);
        scan(taken);
        // Nothing was written to the picker's output Uri; the returned path is the newest scanned
        // file, which is not deletable.
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(taken.getPath(), result(picker, false));
    }

    @Test
    public void croppedIsSquareAtOutputSize() throws Exception {
        CameraUtilDelegateActivity picker = start(1002).get();
        gallery(picker, scan(photo("b.jpg", 300, 200)));
        // A 300x200 gallery picture comes back from the crop screen as a 1080x1080 square.
        assertSize(1080, 1080, crop(picker, false));

        picker = start(1004).get();
        camera(picker, 200, 300);
        // A 200x300 camera picture gives the same square, and the camera file is deletable.
        assertSize(1080, 1080, crop(picker, true));

        // the device turns while the gallery is open
        ActivityController<CameraUtilDelegateActivity> turned = start(1002);
        Intent pick = shadowOf(turned.get()).getNextStartedActivity();
        // recreate() rebuilds the activity as a rotation would; the pick intent from the old
        // instance is answered on the new one.
        picker = turned.recreate().get();
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(scan(photo("d.jpg", 200, 300))));
        assertSize(1080, 1080, crop(picker, false));
    }

    @Test
    public void shrunkHalvesPicturesOverTheLimit() throws Exception {
        Uri picked = scan(photo("c.jpg", 2100, 1000));
        CameraUtilDelegateActivity picker = start(1008).get();
        camera(picker, 600, 400);
        assertSize(600, 400, result(picker, true));

        picker = start(1007).get();
        gallery(picker, picked);
        // 2100x1000 is halved to 1050x500, while the 600x400 camera picture above stays as taken.
        assertSize(1050, 500, result(picker, false));

        // a picked row whose file is gone: nothing comes back
        File gone = photo("e.jpg", 40, 30);
        picked = scan(gone);
        // The media row stays while its file goes, so opening the row's Uri fails.
        gone.delete();
        picker = start(1007).get();
        gallery(picker, picked);
        // Advances past the result delay so the picker can finish.
        shadowOf(Looper.getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    private static ActivityController<CameraUtilDelegateActivity> start(int requestCode) {
        // The request code travels as an extra; setup() runs the picker to resumed, by which time
        // it has started its pick or capture.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraUtilDelegateActivity.class)
                .putExtra(CameraUtilDelegateActivity.EXTRA_REQUEST_CODE, requestCode);
        return Robolectric.buildActivity(CameraUtilDelegateActivity.class, intent).setup();
    }

    private static Uri scan(File photo) {
        // MediaStore.scanFile goes through the resolver to Media.call, so the returned Uri names
        // the new row.
        return MediaStore.scanFile(RuntimeEnvironment.getApplication().getContentResolver(), photo);
    }

    /** The gallery: the user picks the photo's media row. */
    private static void gallery(Activity picker, Uri photo) {
        Intent pick = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result intent carries the picked row's Uri as its data.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** The camera: takes a picture of the given size into the Uri it was handed. */
    private static void camera(Activity picker, int width, int height) throws Exception {
        Intent capture = shadowOf(picker).getNextStartedActivity();
        snap(capture, width, height);
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
    }

    private static void snap(Intent capture, int width, int height) throws Exception {
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // For a media row the resolver reaches Media.openFile, so the bytes land in that row's
        // file.
        OutputStream out = RuntimeEnvironment.getApplication().getContentResolver()
                .openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        // Closing flushes the JPEG before the picker is told to read it.
        out.close();
    }

    private static String crop(Activity picker, boolean deletable) throws Exception {
        Intent request = nextStartedActivity();
        // The crop screen is opened from the request the picker started, and its result is handed
        // back to the picker.
        returnResult(picker, request, open(CropImage.class, request));
        return result(picker, deletable);
    }

    /** The path the picker hands back after its 250 ms delay. */
    private static String result(Activity picker, boolean deletable) {
        // Runs the main looper 250 ms ahead so the delayed result is set.
        shadowOf(Looper.getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The default is the opposite of the expected flag, so a missing extra fails either way.
        assertEquals(deletable, result.getBooleanExtra(CameraUtilDelegateActivity.EXTRA_DELETABLE, !deletable));
        return result.getStringExtra(CameraUtilDelegateActivity.EXTRA_PATH);
    }

    private static File photo(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        OutputStream out = new FileOutputStream(file);
        // Written only to the app's files folder; it has no media row until scan() is called.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    private static void assertSize(int width, int height, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, which gives the size without loading pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Comparing one WxH string shows both sizes in a failure message.
        assertEquals(width + "x" + height, options.outWidth + "x" + options.outHeight);
    }

    /** The host's media store: scanning a file gives it a row, whose Uri reads and writes the file. */
    public static class Media extends ContentProvider {
        /**
         * Row id n is paths.get(n - 1); rows are only appended, so ids never change within a test.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            paths.add(path);
            Bundle out = new Bundle();
            // The new row's id is the list size after the add, so the first scan gets id 1.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(paths.size())));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<String> found = new ArrayList<>();
            for (int id = 1; id <= paths.size(); id++) {
                // The table Uri matches every row; a row Uri matches only its own id.
                if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || uri.getLastPathSegment().equals("" + id)) {
                    found.add(paths.get(id - 1));
                }
            }
            // Any order but _ID gets rows sorted by path, so only an _ID-ordered query sees them
            // in scan order.
            if (!MediaStore.Images.Media._ID.equals(order)) {
                Collections.sort(found);
            }
            MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            for (String path : found) {
                rows.addRow(new Object[] { path });
            }
            return rows;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Maps the row id back to its path; a deleted file makes ParcelFileDescriptor.open
            // throw FileNotFoundException.
            return ParcelFileDescriptor.open(new File(paths.get(Integer.parseInt(uri.getLastPathSegment()) - 1)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Inserts, deletes and updates change nothing; insert returns no Uri.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
