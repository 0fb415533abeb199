/*
 * Holds int constants for screen orientations and connection error kinds inside annotation types
 * that are kept only in source, so the annotations are dropped at compile time while the constants
 * remain usable as plain ints.
 */
package com.ixtator.connectvty.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ConnectvtyAnnotations {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Orientation {
        int PORTRAIT=0;
        int LANDSCAPE_REVERSE=1;
        int LANDSCAPE=2;
        int PORTRAIT_REVERSE=3;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnError {
        int TV_NOT_FOUND=0;
        int CLASSIFICATION_ERROR=1;
        int TIMEOUT=2;
        int UNKNOWN=3;
        int DEFAULT_ERROR=4;
        int TOO_BUSY=5;
        int INCORR_PARAM=6;
        int CONN_TOO_SLOW=7;
        int RESPONSE_MALFORMED=8;
        int REQUEST_REJECTED=9;
    }
}
