/*
 * Gets one picture for the calling screen, from the gallery or the camera, and returns its file
 * path and a deletable flag. onCreate reads the request code from the launching intent and starts
 * a pick or a capture. onActivityResult then finishes directly, sends the image to CropImage
 * (whose result returns as 1005), or resizes it into the temporary file. Most paths end through
 * finishResultOk or finishResultCanceled. The static process field is shared by every instance,
 * and the timestamped paths and the request code survive recreation through a saved bundle.
 */
package net.garleza.android.lib.app.camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.garleza.android.lib.app.BaseActivity;
import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.app.camera.crop.CropImage;
import net.garleza.android.lib.util.Logger;
import net.garleza.android.lib.util.Utils;

public class CameraUtilDelegateActivity extends BaseActivity {

	/**
	 * A file with this name makes Android media scanners skip the cache directory, so scratch
	 * pictures stay out of the gallery.
	 */
	public static final String NOMEDIA_FILENAME = ".nomedia";
	public static final String EXTRA_REQUEST_CODE = "requestCode";

	public String CAMERA_CACHE_DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/iumsocius/cache";
	/**
	 * Output of cropping and resizing, and the path returned for results 1005, 1007 and 1008. Both
	 * paths embed the time the instance was built, so a recreated instance gets new names unless
	 * the saved bundle restores them.
	 */
	public String TEMPORARY_FILE_PATH = CAMERA_CACHE_DIR_PATH + "/temp_iumsocius_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
	/**
	 * Target the camera is asked to write to.
	 */
	public String CROPPABLE_FILE_PATH = CAMERA_CACHE_DIR_PATH + "/temp_iumsocius_" + String.valueOf(System.currentTimeMillis()) + ".jpg";

	public static final String EXTRA_PATH = "path";
	public static final String EXTRA_DELETABLE = "deletable";

    /**
     * Static, so it outlives a recreated instance: PROGRESS while a pick, capture, crop or resize
     * is under way, and DONE again on finish.
     */
    public static Process process = Process.DONE;

	private int requestCode;

	private Uri albumUri;
	private Uri cropUri;

	/**
	 * Width and height of the crop output; with aspect 1:1 the result is square.
	 */
	private static final int IMAGE_SIZE = 1080;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setTitle("");
		initialize();
        // A saved "cameraBundle" means this is a recreated instance waiting for a result. Only the
        // timestamped paths and the request code are restored, and nothing is launched again.
        if (savedInstanceState!=null) {
        	Bundle disc = savedInstanceState.getBundle("cameraBundle");
        	if (disc!=null) {
        		TEMPORARY_FILE_PATH = disc.getString("TEMPORARY_FILE_PATH");
        		CROPPABLE_FILE_PATH = disc.getString("CROPPABLE_FILE_PATH");
        		requestCode = disc.getInt(EXTRA_REQUEST_CODE);
        		return;
        	}
        }
        // A PROGRESS value left by an earlier instance means a result is still owed, so nothing is
        // launched a second time.
        if (process==Process.PROGRESS) {
        	// do nothing. just wait.
        } else {
			process = Process.START;
        	// A missing extra gives 0, which falls to the default case and cancels.
        	requestCode = getIntent().getIntExtra( EXTRA_REQUEST_CODE, 0 );
            switch ( requestCode ) {
            case 1001:
            case 1002:
            case 1007:
            	pickPicture( requestCode );
                break;
            case 1003:
            case 1004:
            case 1008:
            	takeAPicture( requestCode );
                break;
            default:
            	finishResultCanceled();
                break;
            }
        }
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle disc = new Bundle();
        disc.putString("CROPPABLE_FILE_PATH", CROPPABLE_FILE_PATH);
		disc.putString("TEMPORARY_FILE_PATH", TEMPORARY_FILE_PATH);
		disc.putInt(EXTRA_REQUEST_CODE, requestCode);
		outState.putBundle("cameraBundle", disc);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Sets the same three values that onCreate already restored from the bundle.
        super.onRestoreInstanceState(savedInstanceState);
        Bundle disc = savedInstanceState.getBundle("cameraBundle");
        if (disc!=null) {
        	TEMPORARY_FILE_PATH = disc.getString("TEMPORARY_FILE_PATH");
        	CROPPABLE_FILE_PATH = disc.getString("CROPPABLE_FILE_PATH");
        	requestCode = disc.getInt(EXTRA_REQUEST_CODE);
        }
    }

    @Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		// Any other result, including the user backing out, cancels.
		if ( resultCode != RESULT_OK ) {
			Logger.e( "Result code is not Activity.RESULT_OK.(2)" );
			finishResultCanceled();
			return;
		}
		// The switch uses the code the sub-activity was started with; this.requestCode is the code
		// this screen was launched with, and it decides the deletable flag below.
		switch ( requestCode ) {
		case 1001:
			// 1001 returns the gallery file itself with deletable false.
			albumUri = data.getData();
			String path = Utils.UriToRealPath( albumUri );
			if ( path != null ) {
				finishResultOk( path, false );
			}
			else {
				finishResultCanceled();
			}
			break;
		// 1002 arrives from the gallery and 1004 from the camera; both go on to crop.
		case 1002:
		case 1004:
			doCrop( data );
			break;
		case 1003:
			File file = new File( CROPPABLE_FILE_PATH );
			Uri uri;
			if ( file.length() > 0 ) {
				uri = Uri.fromFile( file );
			}
			else {
				uri = getTakenPictureUri();
			}
			if ( uri != null ) {
				// Only the file asked of the camera is ours; a media row is the user's picture.
				finishResultOk( uri.getPath(), file.length() > 0 );
			}
			else {
				finishResultCanceled();
			}
			break;
		// Crop result, written to TEMPORARY_FILE_PATH. Deletable is true unless the original
		// request was 1002 or 1007.
		case 1005:
			boolean deletable = true;
			if ( this.requestCode == 1002 ) {
				deletable = false;
			}
			if ( this.requestCode == 1007 ) {
				deletable = false;
			}
			Logger.e( "done" );
			finishResultOk( TEMPORARY_FILE_PATH, deletable );
			break;
		// The pick (1007) or capture (1008) result arrives under its own code, because pickPicture
		// and takeAPicture start with the launch code.
		case 1008:
		case 1007:
			if ( doResize( data ) ) {
				Logger.e( "done" );
				finishResultOk( TEMPORARY_FILE_PATH, this.requestCode != 1002 && this.requestCode != 1007 );
			}
			else {
				finishResultCanceled();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The source is the picked URI for 1002; otherwise it is the camera file, or the newest media
	 * row when that file is empty. Output goes to TEMPORARY_FILE_PATH.
	 */
	private void doCrop( Intent data ) {
		process = Process.PROGRESS;
		Uri uri;
		if ( requestCode == 1002 ) {
			uri = data.getData();
		}
		else {
			File file = new File( CROPPABLE_FILE_PATH );
			if ( file.length() > 0 ) {
				uri = Uri.fromFile( file );
			}
			else {
				uri = getTakenPictureUri();
			}
		}
		cropUri = Uri.fromFile( new File( TEMPORARY_FILE_PATH ) );
		Intent intent = new Intent( this, CropImage.class );
		intent.putExtra( "image-path", uri );
		intent.putExtra( "scale", true );
		intent.putExtra( "aspectX", 1 );
		intent.putExtra( "aspectY", 1 );
		intent.putExtra( "outputX", IMAGE_SIZE );
		intent.putExtra( "outputY", IMAGE_SIZE );
		intent.putExtra( "output", cropUri );
		startActivityForResult( intent, 1005 );
	}

	/**
	 * Decodes in two passes, first for size and then for pixels, and writes a JPEG to
	 * TEMPORARY_FILE_PATH. It returns false on a failed decode, a failed compress or a stream
	 * error, and the caller then cancels.
	 */
	private boolean doResize( Intent data ) {
		process = Process.PROGRESS;
		Uri uri;
		if ( requestCode == 1007 ) {
			uri = data.getData();
		}
		else {
			final File file = new File( CROPPABLE_FILE_PATH );
			if ( file.length() > 0 ) {
				uri = Uri.fromFile( file );
			}
			else {
				uri = getTakenPictureUri();
			}
		}
		cropUri = Uri.fromFile( new File( TEMPORARY_FILE_PATH ) );
		try {
			InputStream in = getContentResolver().openInputStream( uri );
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode reads the dimensions without loading pixels; the stream is used
			// up, so it is opened again for the second pass.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream( in, null, options );
			in.close();

			int imageSize = 1024;
			int scale = 1;
			if ( options.outHeight > imageSize || options.outWidth > imageSize ) {
				// Picks the power of two nearest to longest side / 1024. For 4000x3000, 1024/4000
				// = 0.256, log(0.256)/log(0.5) is about 1.97, which rounds to 2, so the scale is 4
				// and the decode is about 1000x750. Rounding can leave the result above 1024: a
				// 1400 side gives about 0.45, which rounds to 0, so the scale is 1.
				scale = (int)Math.pow( 2, (int)Math.round( Math.log( imageSize / (double)Math.max( options.outHeight, options.outWidth ) ) / Math.log( 0.5 ) ) );
			}

			BitmapFactory.Options resultOptions = new BitmapFactory.Options();
			resultOptions.inSampleSize = scale;
			in = getContentResolver().openInputStream( uri );
			Bitmap bitmap = BitmapFactory.decodeStream( in, null, resultOptions );
			in.close();

			OutputStream out = getContentResolver().openOutputStream( cropUri );
			// JPEG at quality 90.
			return bitmap != null && bitmap.compress( Bitmap.CompressFormat.JPEG, 90, out );
		}
		catch ( FileNotFoundException e ) {
			Logger.e( "file not found" );
		}
		catch ( IOException e ) {
			Logger.e( "file not found" );
		}
		return false;
	}

	/**
	 * Used when the camera did not write to the requested file. It takes the last row of the
	 * media query sorted by id, the last one added, as the newest picture. It returns null when
	 * there are no rows or the path is empty.
	 */
	private Uri getTakenPictureUri() {
		Uri uri = null;
		ContentResolver cr = BaseApplication.getBaseApplicationContext().getContentResolver();
		// The sort on _ID is ascending, which is why the last row is taken.
		Cursor cursor = cr.query(
				Media.EXTERNAL_CONTENT_URI,
				new String[] { Media.DATA },
				null, null, Media._ID );
		if ( cursor != null ) {
			String path = null;
			if ( cursor.moveToLast() ) {
				path = cursor.getString( 0 );
			}
			cursor.close();
			if ( !TextUtils.isEmpty( path ) ) {
				uri = Uri.fromFile( new File( path ) );
			}
		}
		return uri;
	}

	public void pickPicture( int requestCode ) {
		process = Process.PROGRESS;
		// Cleared so an earlier pick cannot linger; the result comes back under the same
		// requestCode.
		albumUri = null;
		Intent intent = new Intent( Intent.ACTION_PICK, Media.EXTERNAL_CONTENT_URI );
		startActivityForResult( intent, requestCode );
	}

	public void takeAPicture( int requestCode ) {
		process = Process.PROGRESS;
		// The camera writes its picture to CROPPABLE_FILE_PATH. onActivityResult, doCrop and
		// doResize look there first, unless it is empty: the file can be there, empty, when the
		// camera did not write to it.
		Uri uri = Uri.fromFile( new File( CROPPABLE_FILE_PATH ) );
		Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
		intent.putExtra( MediaStore.EXTRA_OUTPUT, uri );
		startActivityForResult( intent, requestCode );
	}

	/**
	 * Makes sure the cache directory and its .nomedia marker exist; if the marker cannot be
	 * created, it logs and finishes.
	 */
	private void initialize() {
		File cache = new File( CAMERA_CACHE_DIR_PATH );
		File noMedia = new File( cache, CameraUtilDelegateActivity.NOMEDIA_FILENAME );
		if ( !cache.exists() ) {
			cache.mkdirs();
		}
		if ( !noMedia.exists() ) {
			try {
				noMedia.createNewFile();
			}
			catch ( IOException e ) {
				Logger.e( e );
				finish();
			}
		}
	}

    @Override
    public void finish() {
    	// Resetting to DONE lets the next launch start a new pick or capture instead of waiting.
    	process = Process.DONE;
        super.finish();
    }

    /**
     * Sets the result 250 ms later on a Handler bound to the calling thread's looper.
     */
    public void finishResultCanceled() {
    	Handler mHandler = new Handler();
    	mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				process = Process.DONE;
				setResult( Activity.RESULT_CANCELED );
				finish();
			}
		}, 250);
    }

    /**
     * Returns the path under EXTRA_PATH and the flag chosen by the result case under
     * EXTRA_DELETABLE, after the same 250 ms delay.
     */
    public void finishResultOk(final String path, final boolean deletable) {
    	Handler mHandler = new Handler();
    	mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				process = Process.DONE;
				Bundle disc = new Bundle();
		    	disc.putString( EXTRA_PATH, path );
		    	disc.putBoolean( EXTRA_DELETABLE, deletable );
				Intent intent = new Intent();
		    	intent.putExtras( disc );
		    	setResult( Activity.RESULT_OK, intent );
		        finish();
			}
		}, 250);
    }

    /**
     * START is set in onCreate just before a pick or capture starts, which at once sets PROGRESS.
     */
    public enum Process {
        DONE, START, PROGRESS
    }
}
