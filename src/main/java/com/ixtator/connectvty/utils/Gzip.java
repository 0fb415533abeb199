/*
 * Converts strings to and from gzip form. compress gzips the string's bytes in the platform
 * default charset, Base64-encodes the result and records both sizes in a Firebase Performance
 * trace. decompress expects raw gzip bytes and decodes them as UTF-8, so output from compress must
 * be Base64-decoded before it is passed in.
 */
package com.ixtator.connectvty.utils;

import android.util.Base64;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import timber.log.Timber;

public class Gzip {

    /**
     * Compresses the given string with gzip and returns it Base64 encoded.
     */
    public static String compress(String str) throws IOException{
        // Null and empty strings come back unchanged and no trace is started.
        if(str == null || str.length() == 0) return str;
        Trace gzipTrace= FirebasePerformance.getInstance().newTrace("Gzip.compress");

        gzipTrace.start();
        gzipTrace.putMetric("Gzip.compress.StringSize", str.getBytes().length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes());
        // Closing the gzip stream writes its trailer; reading out before this would give
        // incomplete data.
        gzip.close();
        // Base64.DEFAULT inserts line breaks into long output, and a decoder must accept them.
        str=Base64.encodeToString(out.toByteArray(),Base64.DEFAULT);
        // This size is that of the Base64 text, about a third larger than the raw gzip bytes.
        gzipTrace.putMetric("Gzip.compress.CompressedStringSize", str.getBytes().length);
        gzipTrace.stop();

        Timber.tag("GZIP").d(gzipTrace.getLongMetric("Gzip.compress.StringSize") +" > "+ gzipTrace.getLongMetric("Gzip.compress.CompressedStringSize"));
        gzipTrace.describeContents();

        return str;
    }

    public static String decompress(byte[] compressed) throws IOException {
        ByteArrayInputStream is = new ByteArrayInputStream(compressed);
        GZIPInputStream gis = new GZIPInputStream(is);
        BufferedReader r = new BufferedReader(new InputStreamReader(gis, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[4096];
        int read;
        // Reads in chunks of 4096 chars until read returns -1 at the end of the stream.
        while ((read = r.read(buffer)) != -1) {
            sb.append(buffer, 0, read);
        }

        r.close();
        gis.close();
        is.close();

        return sb.toString();
    }

}
