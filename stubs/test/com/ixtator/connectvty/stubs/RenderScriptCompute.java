package com.ixtator.connectvty.stubs;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicHistogram;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for RenderScript's compute under Robolectric: its own shadows build contexts, Types,
 * Allocations and intrinsics, but copies and kernels do nothing. Here each Allocation keeps one int
 * per element (a byte value for U8, an ARGB colour for RGBA_8888, a counter for I32) and the
 * intrinsics the app uses compute on them.
 */
public class RenderScriptCompute {

    static int[] data(Allocation a) {
        return ((ShadowAllocation) Shadow.extract(a)).ints();
    }

    @Implements(Allocation.class)
    public static class ShadowAllocation {
        @RealObject Allocation real;
        private int[] data;

        int[] ints() {
            if (data == null) data = new int[real.getType().getCount()];
            return data;
        }

        /**
         * Always makes an RGBA_8888 allocation whatever the bitmap's config, whereas RenderScript
         * picks the element from the config.
         */
        @Implementation
        protected static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
            int w = b.getWidth(), h = b.getHeight();
            Allocation a = Allocation.createTyped(rs, Type.createXY(rs, Element.RGBA_8888(rs), w, h));
            b.getPixels(data(a), 0, w, 0, 0, w, h);
            return a;
        }

        @Implementation
        protected void copyFrom(byte[] d) {
            for (int i = 0; i < d.length; i++) ints()[i] = d[i] & 0xff;
        }

        @Implementation
        protected void copyTo(Bitmap b) {
            b.setPixels(ints(), 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        }

        @Implementation
        protected void copyTo(int[] d) {
            System.arraycopy(ints(), 0, d, 0, d.length);
        }
    }

    /** NV21 (full-size Y plane, then V,U pairs per 2x2 block) to ARGB, BT.601 video range. */
    @Implements(ScriptIntrinsicYuvToRGB.class)
    public static class ShadowYuvToRGB {
        @RealObject ScriptIntrinsicYuvToRGB real;

        @Implementation
        protected void forEach(Allocation aout) {
            int[] in = data(ReflectionHelpers.getField(real, "mInput")), out = data(aout);
            int w = aout.getType().getX(), h = aout.getType().getY();
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
                int c = 298 * (in[y * w + x] - 16), uv = w * h + y / 2 * w + x / 2 * 2;
                int e = in[uv] - 128, d = in[uv + 1] - 128;
                out[y * w + x] = 0xff000000 | clamp(c + 409 * e) << 16 | clamp(c - 100 * d - 208 * e) << 8 | clamp(c + 516 * d);
            }
        }

        private static int clamp(int v) {
            return Math.max(0, Math.min(255, (v + 128) >> 8));
        }
    }

    /** Counts the first channel (red) of each pixel into the 256 bins of the output. */
    @Implements(ScriptIntrinsicHistogram.class)
    public static class ShadowHistogram {
        @RealObject ScriptIntrinsicHistogram real;

        @Implementation
        protected void forEach(Allocation ain) {
            int[] bins = data(ReflectionHelpers.getField(real, "mOut"));
            Arrays.fill(bins, 0);
            for (int p : data(ain)) bins[p >> 16 & 0xff]++;
        }
    }

    /** Box blur over ceil(radius) pixels each side, horizontal then vertical, edges clamped. */
    @Implements(ScriptIntrinsicBlur.class)
    public static class ShadowBlur {
        @RealObject ScriptIntrinsicBlur real;
        private int r;

        @Implementation
        protected void setRadius(float radius) {
            if (radius <= 0 || radius > 25) throw new RSIllegalArgumentException("Radius out of range (0 < r <= 25).");
            r = (int) Math.ceil(radius);
        }

        /**
         * Every neighbour weighs the same, so results differ from RenderScript's Gaussian blur of
         * the same radius; radius 2.5 gives r = 3 and averages 7 pixels per pass.
         */
        @Implementation
        protected void forEach(Allocation aout) {
            int w = aout.getType().getX(), h = aout.getType().getY();
            int[] out = pass(pass(data(ReflectionHelpers.getField(real, "mInput")), w, h, true), w, h, false);
            System.arraycopy(out, 0, data(aout), 0, out.length);
        }

        private int[] pass(int[] src, int w, int h, boolean horizontal) {
            int[] out = new int[src.length];
            for (int i = 0; i < src.length; i++) {
                int x = i % w, y = i / w, a = 0, red = 0, g = 0, b = 0, n = 2 * r + 1;
                for (int k = -r; k <= r; k++) {
                    int p = src[horizontal ? y * w + Math.max(0, Math.min(w - 1, x + k)) : Math.max(0, Math.min(h - 1, y + k)) * w + x];
                    a += p >>> 24; red += p >> 16 & 0xff; g += p >> 8 & 0xff; b += p & 0xff;
                }
                out[i] = a / n << 24 | red / n << 16 | g / n << 8 | b / n;
            }
            return out;
        }
    }
}
