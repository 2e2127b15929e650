/*
 * Produces a blurred copy of a bitmap and leaves the source unchanged. It shrinks the image by
 * SCALE on each side, then runs PASSES rounds of a horizontal and a vertical box blur over the
 * packed ARGB pixel array. The result goes into a new ARGB_8888 bitmap at the reduced size. Three
 * box passes in a row approximate a Gaussian blur.
 */
package com.ixdaro.xiaoviedeochat.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 高斯模糊（近似：三次盒式模糊），纯 Java 实现，用作头部背景
 */
public class FastBlur {

	private static final int SCALE = 4; // 先缩小再模糊
	private static final int RADIUS = 4;
	private static final int PASSES = 3;

	/** 返回模糊后的新图片，原图不变；原图为 null 时返回 null */
	public static Bitmap getGoSiMoHU(Context context, Bitmap source) {
		if (source == null) {
			return null;
		}
		// Taking the max with 1 stops images under 4 pixels from getting a zero size. For example,
		// 1080x300 becomes 270x75.
		int w = Math.max(1, source.getWidth() / SCALE);
		int h = Math.max(1, source.getHeight() / SCALE);
		Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true);
		// createScaledBitmap can return the source object itself when the size does not change, as
		// with a 1x1 source, so a copy is made instead.
		if (bitmap == source) {
			bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		}
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		// Each round blurs the rows of pix into tmp, then the columns of tmp back into pix, so pix
		// holds the result after the loop.
		for (int i = 0; i < PASSES; i++) {
			boxBlur(pix, tmp, w, h, RADIUS, true);
			boxBlur(tmp, pix, w, h, RADIUS, false);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pix, 0, w, 0, 0, w, h);
		return out;
	}

	/** 一行（或一列）方向的盒式模糊，边缘取最近的像素 */
	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		// With radius 4 the window covers 9 pixels, and each channel sum is divided by 9.
		int div = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			int a = 0, red = 0, g = 0, b = 0;
			// Seeds the running sums for position 0 with clamped indexes. The window for i=0
			// therefore counts pixel 0 five times and pixels 1 to 4 once each.
			for (int k = -r; k <= r; k++) {
				int p = in[index(line, clamp(k, len), w, horizontal)];
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[index(line, i, w, horizontal)] = ((a / div) << 24) | ((red / div) << 16)
						| ((g / div) << 8) | (b / div);
				// Slides the window by one: it removes the pixel at i-r and adds the one at i+r+1,
				// both clamped to the edges, so each output costs a constant amount of work.
				int pOut = in[index(line, clamp(i - r, len), w, horizontal)];
				int pIn = in[index(line, clamp(i + r + 1, len), w, horizontal)];
				a += (pIn >>> 24) - (pOut >>> 24);
				red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				b += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int index(int line, int i, int w, boolean horizontal) {
		return horizontal ? line * w + i : i * w + line;
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}

}
