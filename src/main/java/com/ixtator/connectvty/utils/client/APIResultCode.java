/*
 * Lists the outcome codes that an APIResult can carry.
 */
package com.ixtator.connectvty.utils.client;

public enum APIResultCode {
    CONTINUE, ERROR, MALFORMED, DONE, CLASSIFICATION_ERROR, TV_NOT_FOUND, GOOD, UNKNOWN
}
