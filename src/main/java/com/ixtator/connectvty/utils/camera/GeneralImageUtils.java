/*
 * Static bitmap helpers for a camera pipeline. They write bitmaps to app-private storage or the
 * cache, resize, crop, rotate and blur them, convert NV21 preview bytes to RGB with RenderScript,
 * and re-encode bitmaps as JPEG. They also do the degree arithmetic that picks rotations and apply
 * histogram equalization. Most helpers return a new bitmap; those taking recyclePrevious also free
 * their input, so callers must not touch the input afterwards. The save helpers name files from
 * one shared timestamp formatter.
 */
package com.ixtator.connectvty.utils.camera;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicHistogram;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.TimingLogger;
import android.view.OrientationEventListener;

import com.google.firebase.perf.metrics.AddTrace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import java9.util.function.Function;

import timber.log.Timber;

public class GeneralImageUtils {

    public static Bitmap backgroundImage;
    /**
     * Gives file names down to the millisecond, so two saves with the same suffix and format in
     * the same millisecond write to the same file.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");

    /**
     * Writes lossless PNG at quality 100 with no suffix.
     */
    public static String saveToInternalStorage(Context context, Bitmap bitmapImage){
        return saveToInternalStorage(context, bitmapImage, Bitmap.CompressFormat.PNG, 100, "");
    }

    @AddTrace(name = "GeneralImageUtils.saveToInternalStorage")
    public static String saveToInternalStorage(Context context, Bitmap bitmapImage, Bitmap.CompressFormat format, int compression, String sufix){
        ContextWrapper cw = new ContextWrapper(context);
        // getDir creates the private "imageDir" folder on first use.
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath=new File(directory, dateFormat.format(new Date()) + sufix + "." + format.name());

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            bitmapImage.compress(format, compression, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    @AddTrace(name = "GeneralImageUtils.saveToInternalStorage")
    public static String saveToInternalStorage(Context context, Bitmap bitmapImage, Bitmap.CompressFormat format, int compression){
        return saveToInternalStorage(context, bitmapImage, format, compression, "");
    }

    public static void saveToInternalStorageAsync(Context context, Bitmap bitmapImage, Bitmap.CompressFormat format, int compression, String sufix){
        // Runs on the shared AsyncTask executor, so it returns before the file exists and the
        // resulting path is discarded.
        AsyncTask.execute(() -> GeneralImageUtils.saveToInternalStorage(context, bitmapImage, format, compression, sufix));
    }

    public static String saveToCache(Context context, Bitmap bitmapImage){
        return saveToCache(context, bitmapImage, Bitmap.CompressFormat.PNG, 100);
    }

    @AddTrace(name = "GeneralImageUtils.saveToCache")
    public static String saveToCache(Context context, Bitmap bitmapImage, Bitmap.CompressFormat format, int compression){
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getCacheDir();

        File mypath=new File(directory, dateFormat.format(new Date()) + "." + format.name());

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            bitmapImage.compress(format, compression, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * Scales the source so that it fits inside the box and touches it on one axis, enlarging it if
     * it is smaller. For example, 400x200 into 300x300 gives 300x150. Non-positive bounds return
     * the same source object unscaled.
     */
    public static Bitmap resizeKeepRatio(Bitmap source, int maxWidth, int maxHeight){

        if (maxHeight > 0 && maxWidth > 0) {
            int width = source.getWidth();
            int height = source.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            // A box relatively wider than the image means height is the limit, so width follows
            // from height; otherwise width is the limit.
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float)maxHeight * ratioBitmap);
            } else {
                // calcular el tamaño
                finalHeight = (int) ((float)maxWidth / ratioBitmap);
            }
            return Bitmap.createScaledBitmap(source, finalWidth, finalHeight, true);
        } else {
            return source;
        }
    }

    /**
     * scaleFactor is an int, so the blurred copy is an integer multiple of the original size (1
     * keeps it). The RenderScript blur accepts radii above 0 and up to 25, and its U8_4 element
     * expects 4-byte pixels such as ARGB_8888.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int scaleFactor, float scaleRadius, boolean recyclePrevious) {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scaleFactor), Math.round(bitmap.getHeight() * scaleFactor), false);
        // The output must be a separate mutable bitmap because the blur cannot write into its own
        // input allocation.
        Bitmap newBitmap = scaledBitmap.copy(scaledBitmap.getConfig(), true);

        RenderScript rsScript = RenderScript.create(context);
        ScriptIntrinsicBlur blurFilter = ScriptIntrinsicBlur.create(rsScript, Element.U8_4(rsScript));

        Allocation inputBuffer = Allocation.createFromBitmap(rsScript, scaledBitmap);
        Allocation outputBuffer = Allocation.createFromBitmap(rsScript, newBitmap);

        blurFilter.setRadius(scaleRadius);
        blurFilter.setInput(inputBuffer);
        blurFilter.forEach(outputBuffer);
        // Copies the blurred pixels back into the bitmap, and only then is the RenderScript
        // context destroyed.
        outputBuffer.copyTo(newBitmap);
        rsScript.destroy();

        // Liberar el bitmap original
        if (recyclePrevious) {
            bitmap.recycle();
        }

        return newBitmap;
    }

    public static Bitmap yuvToRgb(RenderScript renderScript, io.fotoapparat.preview.Frame frame) {
        return yuvToRgb(renderScript, frame.getImage(), frame.getSize().width, frame.getSize().height);
    }

    public static Bitmap yuvToRgb(RenderScript renderScript, byte[] data, int width, int height){
        return yuvToRgb(renderScript, new Nv21Image(data, width, height));
    }

    @AddTrace(name = "GeneralImageUtils.yuvToRgb")
    public static Bitmap yuvToRgb(RenderScript renderScript, Nv21Image image){
        long startTime = System.currentTimeMillis();
        //Create the input allocation  memory for Renderscript to work with
        Type.Builder yuvType = new Type.Builder(renderScript, Element.U8(renderScript))
                .setX(image.nv21ByteArray.length);
        Allocation input = Allocation.createTyped(renderScript, yuvType.create(), Allocation.USAGE_SCRIPT);
        input.copyFrom(image.nv21ByteArray);

        Type.Builder rgbType = new Type.Builder(renderScript, Element.RGBA_8888(renderScript));
        rgbType.setX(image.width);
        rgbType.setY(image.height);
        Allocation output = Allocation.createTyped(renderScript, rgbType.create());

        ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(renderScript, Element.RGBA_8888(renderScript));
        yuvToRgbIntrinsic.setInput(input);
        yuvToRgbIntrinsic.forEach(output);

        //Copy the output allocation to the Bitmap.
        Bitmap bmpout = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888);
        output.copyTo(bmpout);

        Timber.tag("NV21").v("Conversion to Bitmap: " + (System.currentTimeMillis()-startTime) + "ms");

        return bmpout;
    }

    // Rotar un bitmap preservando formato
    @AddTrace(name = "GeneralImageUtils.rotateBitmap")
    public static Bitmap rotateBitmap(Bitmap source, int degrees, int defaultConfig, Function<Integer, Integer> adapter, boolean recyclePrevious){
        Matrix matrix = new Matrix();
        matrix.postRotate(adapter.apply(degrees) + defaultConfig);

        Bitmap newBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

        //Liberar el bitmap original
        if (recyclePrevious && newBitmap != source) {
            source.recycle();
        }

        return newBitmap;
    }

    // Rotar un bitmap preservando formato
    @AddTrace(name = "GeneralImageUtils.rotateBitmap")
    public static Bitmap rotateBitmap(Bitmap source, int degrees, boolean recyclePrevious){
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        Bitmap newBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

        //Liberar el bitmap original
        if (recyclePrevious && newBitmap != source) {
            source.recycle();
        }

        return newBitmap;
    }

    @AddTrace(name = "GeneralImageUtils.cropBitmap")
    public static Bitmap cropBitmap(Bitmap bitmap, Rect rect){
        if (rect == null) {
            return bitmap;
        }

        int w = rect.right - rect.left;
        int h = rect.bottom - rect.top;
        Bitmap ret = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ret);
        canvas.drawBitmap(bitmap, -rect.left, -rect.top, null);
        return ret;
    }

    /**
     * Takes its bounds in top, bottom, left, right order. createBitmap throws if the region leaves
     * the source.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int cropTopY, int cropBottomY, int cropLeft, int cropRight) {
        return Bitmap.createBitmap(bitmap, cropLeft, cropTopY, cropRight - cropLeft, cropBottomY - cropTopY);
    }

    @AddTrace(name = "GeneralImageUtils.scaleCenterCrop")
    public static Bitmap scaleCenterCrop(Bitmap srcBmp, int dstHeight, int dstWidth, boolean recyclePrevious) {
        int srcWidth = srcBmp.getWidth();
        int srcHeight = srcBmp.getHeight();
        //recupera escala minima para cubrir la pantalla
        float scale = Math.max(
                (float)dstWidth / srcWidth,
                (float)dstHeight / srcHeight);
        //escala bitmap maximo en el eje que menos recorta
        float scaledWidth = scale * srcWidth;
        float scaledHeight = scale * srcHeight;
        //coloca en el centro
        float left = (dstWidth - scaledWidth) / 2;
        float top = (dstHeight - scaledHeight) / 2;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        Bitmap dstBmp = Bitmap.createBitmap(dstWidth, dstHeight, srcBmp.getConfig());
        Canvas canvas = new Canvas(dstBmp);
        canvas.drawBitmap(srcBmp, null, targetRect, null);

        //Liberar el bitmap original
        if (recyclePrevious) {
            srcBmp.recycle();
        }

        return dstBmp;
    }

    /**
     * Encodes to JPEG in memory and decodes it back, so the returned bitmap carries compression
     * loss and is resized to fit the bounds. The context is not used, and decodeByteArray yields
     * null if the bytes cannot be decoded.
     */
    @AddTrace(name = "GeneralImageUtils.bitmapToJPEG")
    public static Bitmap bitmapToJPEG(Context context, Bitmap inputBitmap, int quality, int maxWidth, int maxHeight) {
        long startTime = System.currentTimeMillis();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        bitmapToJPEG(inputBitmap, stream, quality, maxWidth, maxHeight);

        Bitmap outputBitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());

        try {
            stream.flush();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return outputBitmap;

    }

    @AddTrace(name = "GeneralImageUtils.bitmapToJPEG2")
    public static void bitmapToJPEG(Bitmap inputBitmap, OutputStream outputStream, int quality, int maxWidth, int maxHeight) {


        int targetWidth = inputBitmap.getWidth();
        int targetHeight = inputBitmap.getHeight();
        float originalProportion = 0;
        // An input already inside the bounds keeps its size.
        if (targetWidth <= maxWidth && targetHeight <= maxHeight) {
            // NO SE ESCALA, MALDICION
            maxWidth = targetWidth;
            maxHeight = targetHeight;
        } else {
            originalProportion = (float)targetWidth / (float)targetHeight;
            float targetProportion = (float)maxWidth / (float)maxHeight;
            // For example, 800x400 (ratio 2) into 400x400 (ratio 1) takes the width branch below
            // and gives 400x200.
            if (originalProportion < targetProportion) {
                targetWidth = (int) ((float) maxHeight / (float) inputBitmap.getHeight() * (float) inputBitmap.getWidth());
                targetHeight = maxHeight;
            } else if (originalProportion > targetProportion) {
                targetWidth = maxWidth;
                targetHeight = (int) ((float) maxWidth / (float) inputBitmap.getWidth() * (float) inputBitmap.getHeight());
            } else {
                targetWidth = maxWidth;
                targetHeight = maxHeight;
            }
            maxWidth = targetWidth;
            maxHeight = targetHeight;
        }
        Bitmap scaledBitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);

        float ratioX = targetWidth / (float) inputBitmap.getWidth();
        float ratioY = targetHeight / (float) inputBitmap.getHeight();

        float middleX = targetWidth / 2.0f;
        float middleY = targetHeight / 2.0f;
        Matrix scaleMatrix = new Matrix();
        // Scaling around the centre, together with drawing the input centred on that point, maps
        // its edges exactly to the canvas edges. In the 800x400 case, x = -200 lands on 0 and x =
        // 600 lands on 400.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(inputBitmap, middleX - inputBitmap.getWidth() / 2, middleY - inputBitmap.getHeight() / 2, paint);

        Bitmap bitmapToSend = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),
                scaledBitmap.getHeight());

        bitmapToSend.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
    }

    /**
     * Sums the two parts below, and the result can be negative. Sensor 100 gives -100 + 90 = -10.
     */
    public static int getRotation(final int currentRotationDegrees, final int manuallyCrop) {
        return getRotationForCropping(currentRotationDegrees, manuallyCrop) +
                getRotationAfterCropping(currentRotationDegrees, manuallyCrop);
    }

    /**
     * manuallyCrop does not change the result.
     */
    public static int getRotationAfterCropping(final int sensorDegrees, final int manuallyCrop) {
        return getRotationAfterCropping(sensorDegrees);
    }

    /**
     * Snaps a sensor angle to the nearest quarter turn. Exactly 45 falls through every branch and
     * reaches the final return of 0, while exactly 315 gives 270.
     */
    public static int getRotationAfterCropping(final int sensorDegrees) {
        if (sensorDegrees == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return 0;
        } else if (sensorDegrees > 315 | sensorDegrees < 45) {
            return 0;
        } else if (sensorDegrees > 45 && sensorDegrees <= 135) {
            return 90;
        } else if (sensorDegrees > 135 && sensorDegrees <= 225) {
            return 180;
        } else if (sensorDegrees > 225 && sensorDegrees <= 315) {
            return 270;
        }

        return 0;
    }

    public static int getRotationForCropping(final int sensorDegrees, final int manuallyCrop) {
        // Java's % keeps the sign, so the result lies in (-360, 0]: 90 gives -90 and 450 gives
        // -90.
        return (-sensorDegrees) % 360;
    }

    public static int computeDisplayOrientation(int displayRotation, int sensorOrientation) {

        // Adding 360 keeps the result in [0, 360) for inputs in that range. Sensor 90 with display
        // 270 gives 180.
        return (sensorOrientation - displayRotation + 360) % 360;
    }

    public static int computePreviewOrientation(int sensorOrientation, int displayRotation) {
        // Takes the same difference with the parameters in the other order and a 720 offset, so
        // display rotations up to 720 above the sensor value stay non-negative. Sensor 90 with
        // display 270 gives (90 + 720 - 270) % 360 = 180.
        return (sensorOrientation + 360 * 2 - displayRotation) % 360;
    }

    public static int computeImageOrientation(int displayRotation, int sensorOrientation) {
        // The result lies in (0, 360] and gives 360 rather than 0 when the sum is a whole number
        // of turns. Display 90 with sensor 270 gives 360.
        return (360 - (displayRotation + sensorOrientation) %360);
    }

    /**
     * Runs the RenderScript histogram intrinsic for the bitmap's element type and copies its 256
     * int bins into a Java array, which equalizeImage uses as counts per level.
     */
    public static int[] luminanceHistogram(RenderScript rs, Bitmap bmp) {
        Allocation bmpAlloc = Allocation.createFromBitmap(rs, bmp);
        Element t = bmpAlloc.getElement();
        Allocation histoAlloc = Allocation.createSized(rs, Element.I32(rs), 256);

        ScriptIntrinsicHistogram histIntrinsic = ScriptIntrinsicHistogram.create(rs, t);

        histIntrinsic.setOutput(histoAlloc);
        histIntrinsic.forEach(bmpAlloc);

        int[] histograma = new int[256];

        histoAlloc.copyTo(histograma);
        return histograma;
    }

    @AddTrace(name = "GeneralImageUtils.equalizeImage")
    public Bitmap equalizeImage(RenderScript rs, Bitmap bmpIn, boolean recyclePrevious) {
        //2. Obtener el histograma
        int w = bmpIn.getWidth(), h = bmpIn.getHeight();
        TimingLogger timings = new TimingLogger("GeneralImageUtils", "equalizeImage");
        int[] histograma = luminanceHistogram(rs, bmpIn);
        timings.addSplit("Calcular histograma");

        //3. Tabla de conversión desde la distribución acumulada (solo el canal rojo se cuenta)
        int[] lut = new int[256];
        int cdf = 0, cdfMin = 0;
        for (int i = 0; i < 256; i++) {
            cdf += histograma[i];
            // cdfMin captures the first non-zero cumulative count. Levels below the first used
            // level therefore map to 0, and that darkest used level also maps to 0.
            if (cdfMin == 0) cdfMin = cdf;
            // A single-level image has nothing to spread: it keeps its levels
            lut[i] = cdfMin == w * h ? i : Math.round((cdf - cdfMin) * 255f / (w * h - cdfMin));
        }
        timings.addSplit("Calcular tabla");

        //4. Aplicar la tabla a R, G y B de cada pixel
        int[] pixels = new int[w * h];
        bmpIn.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // The same table is applied to R, G and B separately, and alpha is kept as is.
            pixels[i] = (p & 0xff000000) | lut[p >> 16 & 0xff] << 16 | lut[p >> 8 & 0xff] << 8 | lut[p & 0xff];
        }
        // The copy must be mutable for setPixels to accept the new pixels.
        Bitmap bmpOut = bmpIn.copy(bmpIn.getConfig(), true);
        bmpOut.setPixels(pixels, 0, w, 0, 0, w, h);
        timings.addSplit("Ecualizar");

        //Liberar el bitmap original
        if (recyclePrevious) {
            bmpIn.recycle();
        }
        // TimingLogger writes only when its tag is enabled for verbose logging.
        timings.dumpToLog();

        return bmpOut;
    }

}
