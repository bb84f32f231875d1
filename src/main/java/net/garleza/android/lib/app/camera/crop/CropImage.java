/*
 * Does its whole job synchronously in onCreate and finishes there: it reads the extras, decodes
 * the full picture into memory, crops, scales and writes it, then sets a result code with no data
 * Intent. A missing extras Bundle or source Uri, or an unreadable picture, lands in the catch like
 * any other failure.
 */
package net.garleza.android.lib.app.camera.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

import net.garleza.android.lib.app.BaseActivity;
import net.garleza.android.lib.util.Logger;

/**
 * Started for result with the extras "image-path" (Uri of the picture), "aspectX"/"aspectY",
 * "outputX"/"outputY" (size of the result in pixels), "scale" (the caller always asks for
 * scaling, so it is not read) and "output" (Uri to write to). It cuts the largest centred area
 * of the given aspect out of the picture, scales it to outputX x outputY, writes it as a JPEG to
 * the output Uri and finishes with RESULT_OK; on any failure it finishes with RESULT_CANCELED.
 */
public class CropImage extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			Bundle extras = getIntent().getExtras();
			Uri source = extras.getParcelable("image-path");
			Uri output = extras.getParcelable("output");
			int aspectX = extras.getInt("aspectX", 1);
			int aspectY = extras.getInt("aspectY", 1);
			// No default here: a missing outputX or outputY reads as 0, which makes
			// createScaledBitmap throw and the result RESULT_CANCELED.
			int outputX = extras.getInt("outputX");
			int outputY = extras.getInt("outputY");

			InputStream in = getContentResolver().openInputStream(source);
			Bitmap picture = BitmapFactory.decodeStream(in);
			in.close();

			// The widest area of the aspect that fits: full width, or full height.
			int width = picture.getWidth();
			// Example: a 4000x3000 picture at 1:1 gives height 4000, too tall, so the crop becomes
			// 3000x3000 at x = 500, y = 0; at 16:9 it stays 4000x2250 at y = 375. Integer division
			// rounds down, and an aspect of 0 throws and cancels.
			int height = width * aspectY / aspectX;
			if (height > picture.getHeight()) {
				height = picture.getHeight();
				width = height * aspectX / aspectY;
			}
			Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2,
					(picture.getHeight() - height) / 2, width, height);
			Bitmap result = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);

			OutputStream out = getContentResolver().openOutputStream(output);
			result.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();

			setResult(RESULT_OK);
		} catch (Exception e) {
			Logger.e(e);
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
