/*
 * Wraps the animated-gif-lib encoder so Bitmap frames can be fed to it. Calls go start, then
 * addFrame once per frame, then finish, and delay and repeat are set before the frames they should
 * apply to.
 */
package com.cyleto.starmon.android.common;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

/**
 * Encodes Bitmap frames as an animated GIF. The encoding itself is done by the animated-gif-lib
 * encoder; each frame's pixels are copied into an RGB image for it, so alpha is dropped.
 */
public class AnimatedGifEncoder {

    private final com.madgag.gif.fmsware.AnimatedGifEncoder encoder = new com.madgag.gif.fmsware.AnimatedGifEncoder();

    /**
     * Delay between frames, in milliseconds.
     */
    public void setDelay(int ms) {
        encoder.setDelay(ms);
    }

    /**
     * 0 repeats forever.
     */
    public void setRepeat(int iter) {
        encoder.setRepeat(iter);
    }

    public boolean start(OutputStream os) {
        return encoder.start(os);
    }

    public boolean addFrame(Bitmap bitmap) {
        // The pixels are read as packed ARGB ints in row order with stride = width and copied
        // unchanged into the RGB image, which ignores the top alpha byte; e.g. a 2x3 bitmap gives
        // an array of 6 ints.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        return encoder.addFrame(image);
    }

    /**
     * Writes the trailer and flushes the stream.
     */
    public boolean finish() {
        return encoder.finish();
    }
}
