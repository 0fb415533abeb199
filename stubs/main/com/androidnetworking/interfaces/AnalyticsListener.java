// Stand-in for Fast Android Networking's AnalyticsListener: told how long a request took and its sizes.
package com.androidnetworking.interfaces;

public interface AnalyticsListener {
    void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache);
}
