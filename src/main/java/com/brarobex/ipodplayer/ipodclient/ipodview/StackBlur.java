package com.brarobex.ipodplayer.ipodclient.ipodview;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stack blur in plain Java: each pixel becomes the average of its neighbours within the radius,
 * weighted radius + 1 at the centre and falling by one per pixel of distance, first along the
 * rows, then along the columns. Edge pixels repeat beyond the border.
 */
public class StackBlur {

	/**
	 * Returns a blurred copy; the input is left as it is. The context is not needed by the Java
	 * blur.
	 */
	public static Bitmap rsBlur(Context context, Bitmap source, int radius) {
		int w = source.getWidth();
		int h = source.getHeight();
		int[] pixels = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] temp = new int[w * h];
		for (int y = 0; y < h; y++) {
			blurLine(pixels, temp, y * w, 1, w, radius);
		}
		for (int x = 0; x < w; x++) {
			blurLine(temp, pixels, x, w, h, radius);
		}
		Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		blurred.setPixels(pixels, 0, w, 0, 0, w, h);
		return blurred;
	}

	/**
	 * Blurs the n pixels of one line (start, start + step, ...) from src into dst. The weighted
	 * sum moves one pixel on by adding the pixels that come nearer (sumIn) and taking off those
	 * that go farther (sumOut).
	 */
	private static void blurLine(int[] src, int[] dst, int start, int step, int n, int radius) {
		int div = (radius + 1) * (radius + 1);
		long[] sum = new long[4];
		long[] sumIn = new long[4];
		long[] sumOut = new long[4];
		for (int i = -radius; i <= radius + 1; i++) {
			int p = src[start + clamp(i, n) * step];
			for (int c = 0; c < 4; c++) {
				int v = (p >>> (c * 8)) & 0xff;
				if (i <= radius) {
					sum[c] += (long) (radius + 1 - Math.abs(i)) * v;
				}
				if (i <= 0) {
					sumOut[c] += v;
				} else {
					sumIn[c] += v;
				}
			}
		}
		for (int x = 0; x < n; x++) {
			int out = 0;
			for (int c = 0; c < 4; c++) {
				out |= (int) (sum[c] / div) << (c * 8);
			}
			dst[start + x * step] = out;
			int leaving = src[start + clamp(x - radius, n) * step];
			int next = src[start + clamp(x + 1, n) * step];
			int entering = src[start + clamp(x + radius + 2, n) * step];
			for (int c = 0; c < 4; c++) {
				sum[c] += sumIn[c] - sumOut[c];
				int nextValue = (next >>> (c * 8)) & 0xff;
				sumOut[c] += nextValue - ((leaving >>> (c * 8)) & 0xff);
				sumIn[c] += ((entering >>> (c * 8)) & 0xff) - nextValue;
			}
		}
	}

	private static int clamp(int i, int n) {
		return Math.max(0, Math.min(n - 1, i));
	}
}
