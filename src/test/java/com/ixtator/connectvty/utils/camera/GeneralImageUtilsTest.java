/*
 * Tests the static bitmap helpers under Robolectric: saving, resizing and JPEG encoding, center
 * cropping, rectangle crops, rotation, blur, NV21 decoding, the histogram, equalization and the
 * orientation arithmetic. Bitmaps are filled with known colours and marked pixels, and each
 * assertion traces where a pixel should land. Several helpers take a flag that recycles the
 * source.
 */
package com.ixtator.connectvty.utils.camera;

import static com.ixtator.connectvty.utils.camera.GeneralImageUtils.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.renderscript.RenderScript;

import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.preview.Frame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeneralImageUtilsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Mutable ARGB_8888 bitmap filled with one colour, so setPixel works on it.
     */
    private static Bitmap bmp(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Polls every 20 ms for up to 5 seconds until exactly one non-empty file matches eight digits,
     * an underscore, nine digits and the given suffix. The length check waits for writes still in
     * progress, and the suffixes used in this class differ, so each pattern matches a single file.
     */
    private static File saved(File dir, String end) throws InterruptedException {
        for (long t = System.currentTimeMillis() + 5000; System.currentTimeMillis() < t; Thread.sleep(20)) {
            File[] fs = dir.listFiles((d, n) -> n.matches("\\d{8}_\\d{9}" + end));
            if (fs != null && fs.length == 1 && fs[0].length() > 0) return fs[0];
        }
        throw new AssertionError("no file *" + end + " in " + dir);
    }

    private static void assertSize(int w, int h, Bitmap b) {
        assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
    }

    private static void assertDecodes(File f, int w, int h) throws IOException {
        byte[] d = Files.readAllBytes(f.toPath());
        assertSize(w, h, BitmapFactory.decodeByteArray(d, 0, d.length));
    }

    @Test
    public void savesWriteTimestampedFilesThatDecodeBack() throws Exception {
        Bitmap b = bmp(30, 20, Color.RED);
        File imageDir = ctx.getDir("imageDir", Context.MODE_PRIVATE);
        // The save helpers return the directory path, not the file's path, so saved has to find
        // the file.
        assertEquals(imageDir.getAbsolutePath(), saveToInternalStorage(ctx, b));
        assertDecodes(saved(imageDir, "\\.PNG"), 30, 20);
        assertEquals(imageDir.getAbsolutePath(), saveToInternalStorage(ctx, b, Bitmap.CompressFormat.JPEG, 90, "_a"));
        assertDecodes(saved(imageDir, "_a\\.JPEG"), 30, 20);
        assertEquals(ctx.getCacheDir().getAbsolutePath(), saveToCache(ctx, b));
        assertDecodes(saved(ctx.getCacheDir(), "\\.PNG"), 30, 20);
        saveToInternalStorageAsync(ctx, b, Bitmap.CompressFormat.PNG, 100, "_b");
        assertDecodes(saved(imageDir, "_b\\.PNG"), 30, 20);
    }

    @Test
    public void transformsGiveTheSizesAndPixelsTheyPromise() {
        Bitmap big = bmp(4000, 3000, Color.BLUE);
        // Bounded by 1000 on each side, 4000x3000 scales by 1000/4000 = 0.25 to 1000x750.
        assertSize(1000, 750, resizeKeepRatio(big, 1000, 1000));
        assertSize(1000, 750, bitmapToJPEG(ctx, big, 80, 1000, 1000));
        big.recycle();
        // With a bound of 0 the same recycled object comes back instead of a scaled copy.
        assertSame(big, resizeKeepRatio(big, 0, 1000));
        // portrait sources take the other branch
        assertSize(75, 100, resizeKeepRatio(bmp(300, 400, Color.BLUE), 100, 100));
        assertSize(75, 100, bitmapToJPEG(ctx, bmp(300, 400, Color.BLUE), 80, 100, 100));
        // Already inside 650x650, so the size stays 60x40 and the red survives JPEG within
        // assertNear's tolerance.
        Bitmap small = bitmapToJPEG(ctx, bmp(60, 40, Color.RED), 90, 650, 650);
        assertSize(60, 40, small);
        assertNear(Color.RED, small.getPixel(30, 20));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmapToJPEG(bmp(60, 40, Color.RED), out, 90, 650, 650);
        byte[] jpeg = out.toByteArray();
        // A JPEG stream starts with the FF D8 start-of-image marker.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
        assertSize(60, 40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));

        // 1000x500: left quarter red, middle half green, right quarter blue; the crop keeps the middle
        Bitmap wide = bmp(1000, 500, Color.GREEN);
        for (int y = 0; y < 500; y++) for (int x = 0; x < 250; x++) {
            wide.setPixel(x, y, Color.RED);
            wide.setPixel(999 - x, y, Color.BLUE);
        }
        // 1000x500 scales by 300/500 = 0.6 to 600x300 and keeps columns 150 to 450, which are
        // source columns 250 to 750, so the sampled x values 1, 150 and 298 all fall in green.
        Bitmap sq = scaleCenterCrop(wide, 300, 300, false);
        assertSize(300, 300, sq);
        for (int x : new int[]{1, 150, 298}) assertEquals(Color.GREEN, sq.getPixel(x, 150));
        // Height comes before width here: 150 and 300 give 300x150, the source's own 2:1 ratio,
        // and true recycles wide.
        assertSize(300, 150, scaleCenterCrop(wide, 150, 300, true));
        assertTrue(wide.isRecycled());
    }

    @Test
    public void cropsAndRotationsMovePixelsWhereExpected() {
        Bitmap src = bmp(30, 30, Color.GREEN);
        src.setPixel(3, 7, Color.RED);
        assertSame(src, cropBitmap(src, null));
        // The rectangle starts 10 pixels left of the source, so output columns 0 to 9 are
        // transparent. Source (3, 7) lands at (3 + 10, 7 - 5) = (13, 2), and output (29, 9) comes
        // from source (19, 14), still green.
        Bitmap c = cropBitmap(src, new Rect(-10, 5, 20, 15));
        assertSize(30, 10, c);
        assertEquals(Color.TRANSPARENT, c.getPixel(5, 5));
        assertEquals(Color.RED, c.getPixel(13, 2));
        assertEquals(Color.GREEN, c.getPixel(29, 9));
        // The arguments read as top 5, bottom 15, left 1, right 21, giving a 20x10 result with
        // source (3, 7) at (2, 2).
        c = cropBitmap(src, 5, 15, 1, 21);
        assertSize(20, 10, c);
        assertEquals(Color.RED, c.getPixel(2, 2));

        Bitmap r = bmp(40, 20, Color.GREEN);
        for (int y = 0; y < 10; y++) for (int x = 0; x < 10; x++) r.setPixel(x, y, Color.RED);
        // Turned clockwise by 90, the 40x20 bitmap becomes 20x40 and source (x, y) moves to (19 -
        // y, x), so the red block covers x 10 to 19, y 0 to 9.
        Bitmap r90 = rotateBitmap(r, 90, false);
        assertSize(20, 40, r90);
        assertEquals(Color.RED, r90.getPixel(14, 5));
        assertEquals(Color.GREEN, r90.getPixel(5, 5));
        // adapter result plus defaultConfig: 45 * 2 + 90 = 180
        Bitmap r180 = rotateBitmap(r, 45, 90, d -> d * 2, true);
        // At 180 degrees source (x, y) moves to (39 - x, 19 - y), so the red block sits at x 30 to
        // 39, y 10 to 19; true recycles r.
        assertSize(40, 20, r180);
        assertEquals(Color.RED, r180.getPixel(34, 14));
        assertEquals(Color.GREEN, r180.getPixel(5, 5));
        assertTrue(r.isRecycled());
        // adapted angle 0 on an immutable bitmap gives back that bitmap, so it stays usable
        assertFalse(rotateBitmap(r90.copy(r90.getConfig(), false), 0, -90, d -> d + 90, true).isRecycled());
    }

    @Test
    public void blurSpreadsAnEdgeAndRecyclesTheSource() {
        Bitmap b = bmp(20, 20, Color.BLACK);
        for (int y = 0; y < 20; y++) for (int x = 10; x < 20; x++) b.setPixel(x, y, Color.WHITE);
        b = b.copy(Bitmap.Config.ARGB_8888, false); // immutable, like a decoded image
        // True recycles the source, and a new bitmap comes back.
        Bitmap out = blurBitmap(ctx, b, 1, 3f, true);
        assertTrue(b.isRecycled());
        assertFalse(out.isRecycled());
        assertSize(20, 20, out);
        // Columns 9 and 10 sit on either side of the edge; both move toward each other, but
        // neither reaches the other's value.
        int left = Color.red(out.getPixel(9, 10)), right = Color.red(out.getPixel(10, 10));
        assertTrue(left > 0 && left < right && right < 255);
        // Columns 0 and 19, nine or more columns from the edge, keep their colour.
        assertEquals(Color.BLACK, out.getPixel(0, 10));
        assertEquals(Color.WHITE, out.getPixel(19, 10));
    }

    @Test
    public void yuvToRgbDecodesNv21FromEveryEntry() {
        RenderScript rs = RenderScript.create(ctx);
        int w = 4, h = 2;
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, 0, w * h, (byte) 81);
        // NV21 stores chroma as V then U pairs after the 8 luma bytes; with luma 81 these values
        // must decode to red.
        for (int i = w * h; i < nv21.length; i += 2) {
            nv21[i] = (byte) 240; // V
            nv21[i + 1] = (byte) 90; // U
        }
        // The raw array, Nv21Image and Frame must decode alike; the Frame's rotation of 90 does
        // not turn the output, which stays 4x2.
        for (Bitmap b : new Bitmap[]{yuvToRgb(rs, nv21, w, h), yuvToRgb(rs, new Nv21Image(nv21, w, h)),
                yuvToRgb(rs, new Frame(new Resolution(w, h), nv21, 90))}) {
            assertSize(w, h, b);
            assertNear(Color.RED, b.getPixel(0, 0));
            assertNear(Color.RED, b.getPixel(w - 1, h - 1));
        }
    }

    @Test
    public void histogramCountsRedAndEqualizeSpreadsIt() {
        RenderScript rs = RenderScript.create(ctx);
        Bitmap b = bmp(10, 10, Color.rgb(100, 7, 200));
        for (int i = 0; i < 30; i++) b.setPixel(i % 10, i / 10, Color.rgb(50, 200, 7));
        // Bins follow the red channel, giving 30 pixels with red 50 and 70 with red 100; the green
        // and blue values 7 and 200 add nothing.
        int[] hist = luminanceHistogram(rs, b);
        assertEquals(256, hist.length);
        assertEquals(30, hist[50]);
        assertEquals(70, hist[100]);
        assertEquals(100, Arrays.stream(hist).sum());

        Bitmap narrow = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 16; i++) narrow.setPixel(i % 4, i / 4, Color.rgb(100 + i, 100 + i, 100 + i));
        GeneralImageUtils g = new GeneralImageUtils();
        Bitmap eq = g.equalizeImage(rs, narrow, false);
        assertFalse(narrow.isRecycled());
        // Equalization stretches the narrow range 100 to 115: level 100 at (0, 0) goes to black
        // and 115 at (3, 3) to white.
        assertEquals(Color.BLACK, eq.getPixel(0, 0));
        assertEquals(Color.WHITE, eq.getPixel(3, 3));
        assertTrue(Color.red(eq.getPixel(1, 2)) > Color.red(eq.getPixel(0, 2)));
        // With true the source is recycled while the result stays usable; with false, above, the
        // source survived.
        assertFalse(g.equalizeImage(rs, narrow, true).isRecycled());
        assertTrue(narrow.isRecycled());
        // a single-level image comes back unchanged
        Bitmap flat = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        flat.eraseColor(Color.rgb(128, 128, 128));
        assertEquals(Color.rgb(128, 128, 128), g.equalizeImage(rs, flat, false).getPixel(2, 2));
    }

    @Test
    public void rotationMathGivesTheStatedAngles() {
        // getRotation(100, 0) gives -10; getRotationForCropping negates the angle taken modulo
        // 360, so 400 gives -40 and -1 gives 1.
        assertEquals(-10, getRotation(100, 0));
        assertEquals(-100, getRotationForCropping(100, 0));
        assertEquals(-40, getRotationForCropping(400, 0));
        assertEquals(1, getRotationForCropping(-1, 0));
        // Sensor angles snap to the nearest of 0, 90, 180 and 270, with 45, 135, 225 and 315 going
        // to the lower value, and 316 or -1 going to 0; the two-argument form agrees when given
        // 90.
        int[][] after = {{-1, 0}, {0, 0}, {45, 0}, {316, 0}, {46, 90}, {135, 90}, {136, 180}, {225, 180}, {226, 270}, {315, 270}};
        for (int[] a : after) {
            assertEquals("sensor " + a[0], a[1], getRotationAfterCropping(a[0]));
            assertEquals("sensor " + a[0], a[1], getRotationAfterCropping(a[0], 90));
        }
        assertEquals(180, computeDisplayOrientation(270, 90));
        assertEquals(0, computeDisplayOrientation(90, 90));
        assertEquals(180, computePreviewOrientation(90, 270));
        assertEquals(90, computePreviewOrientation(0, 270));
        // The image orientation is not wrapped: 90 and 270 give 360, while 90 and 90 give 180.
        assertEquals(360, computeImageOrientation(90, 270));
        assertEquals(180, computeImageOrientation(90, 90));
    }

    /**
     * Passes when every colour channel is within 6 of the expected value and alpha is 255; the
     * failure message shows the actual colour in hex.
     */
    private static void assertNear(int expected, int actual) {
        int d = Math.max(Math.abs(Color.red(expected) - Color.red(actual)), Math.max(
                Math.abs(Color.green(expected) - Color.green(actual)), Math.abs(Color.blue(expected) - Color.blue(actual))));
        assertTrue(Integer.toHexString(actual), d <= 6 && Color.alpha(actual) == 255);
    }
}
