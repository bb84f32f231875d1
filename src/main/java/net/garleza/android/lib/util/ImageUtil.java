/*
 * Builds new ARGB_8888 bitmaps from a source without changing it: a two-pass box blur over a pixel
 * array, and two Canvas masks that keep only a rounded rectangle or a centred circle of the
 * picture.
 */
package net.garleza.android.lib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageUtil {

	/**
	 * A blurred copy of the bitmap: a box blur of the given radius, run horizontally and then
	 * vertically over each ARGB channel. The source is left unchanged.
	 */
	public static Bitmap fastblur(Bitmap source, int radius) {
		int w = source.getWidth();
		int h = source.getHeight();
		// Two w*h int arrays: the first pass reads pixels and writes temp, the second reads temp
		// and writes back into pixels, so no third buffer is needed.
		int[] pixels = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);

		int[] temp = new int[w * h];
		boxBlur(pixels, temp, w, h, radius, 1, w);
		// Second pass walks columns: there are w of them, one pixel apart, and pixels within a
		// column are w apart.
		boxBlur(temp, pixels, h, w, radius, w, 1);

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Blurs every line of length `length` (lines step by lineStep, pixels in a line by step). The
	 * window is clamped at the line ends, so edge pixels average over fewer neighbours.
	 */
	private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			// Running per-channel sums and the pixel count of the window; each channel adds at
			// most 255 per pixel, so the sums stay far inside int range.
			int a = 0, r = 0, g = 0, b = 0, count = 0;
			// Window over [i - radius, i + radius], built up for i = 0 first.
			for (int k = 0; k <= radius && k < length; k++) {
				int p = in[base + k * step];
				a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
				count++;
			}
			for (int i = 0; i < length; i++) {
				// Integer division rounds each channel down. Example with radius 1 on a 5-pixel
				// line: output 0 averages pixels 0-1, outputs 1-3 average three pixels each, and
				// output 4 averages pixels 3-4.
				out[base + i * step] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);

				// Slides the window one pixel on: the pixel falling out on the left is dropped and
				// the next on the right added, each only if it lies on the line.
				int leaving = i - radius;
				if (leaving >= 0) {
					int p = in[base + leaving * step];
					a -= p >>> 24; r -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
					count--;
				}
				int entering = i + radius + 1;
				if (entering < length) {
					int p = in[base + entering * step];
					a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
					count++;
				}
			}
		}
	}

	/**
	 * A copy of the bitmap with its corners rounded to the given radius in pixels; the cut corners
	 * are transparent.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// A new Paint is opaque, so this rounded shape becomes the mask for the SRC_IN draw below.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// Only the pixels inside the rounded shape take the picture.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * The largest centred circle of the bitmap, as a square bitmap whose side is the shorter side
	 * of the source; outside the circle is transparent.
	 */
	public static Bitmap getCroppedBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Example: a 300x200 bitmap gives size 200, left 50 and top 0, so the middle 200x200
		// square is drawn into the circle.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);

		return output;
	}
}
