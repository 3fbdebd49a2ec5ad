/*
 * Blurs a copy of a bitmap with a box blur run along rows and then along columns, averaging each
 * channel over radius pixels on each side and repeating edge pixels past the borders.
 */
package com.tordevia.braingames.java.graphics;

import android.graphics.Bitmap;

public class FastBlur {
	public static Bitmap fastblur(Bitmap source, int radius) {
		Bitmap bitmap = source.copy(source.getConfig(), true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		boxBlur(pixels, w, h, 1, w, radius);
		boxBlur(pixels, h, w, w, 1, radius);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	private static void boxBlur(int[] pixels, int length, int lines, int step, int lineStep, int radius) {
		int[] line = new int[length];
		int d = 2 * radius + 1;
		for (int j = 0; j < lines; j++) {
			// The line is copied first so every average reads unblurred values rather than ones
			// already written in this pass.
			for (int i = 0; i < length; i++) line[i] = pixels[j * lineStep + i * step];
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0;
				for (int k = i - radius; k <= i + radius; k++) {
					// With radius 1 over 30, 60, 90, the middle gets 60 and the clamped left edge
					// (30+30+60)/3 = 40.
					int c = line[Math.min(length - 1, Math.max(0, k))];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
				pixels[j * lineStep + i * step] = (a / d) << 24 | (r / d) << 16 | (g / d) << 8 | b / d;
			}
		}
	}
}
