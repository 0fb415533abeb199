/*
 * Checks that compress returns Base64 text that decompress restores exactly, line endings
 * included, and that null and empty input pass through unchanged.
 */
package com.ixtator.connectvty.utils;

import static org.junit.Assert.*;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GzipTest {

    @Test
    public void compressedTextDecompressesBack() throws Exception {
        StringBuilder sb = new StringBuilder();
        // i * 7919 % 1000 gives varied numbers such as 0, 919, 838 and 757.
        for (int i = 0; i < 300; i++) sb.append(i * 7919 % 1000).append(' ');
        String text = sb.toString();
        String c = Gzip.compress(text);
        assertNotEquals(text, c);
        assertEquals(text, Gzip.decompress(Base64.decode(c, Base64.DEFAULT)));
        String lines = "line1\nline2\r\nline3\n";
        assertEquals(lines, Gzip.decompress(Base64.decode(Gzip.compress(lines), Base64.DEFAULT)));
        assertNull(Gzip.compress(null));
        assertEquals("", Gzip.compress(""));
    }
}
