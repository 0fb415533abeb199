/*
 * Receives each processed Frame, posted on the main thread by BasicFlowControlFrameStreamProvider.
 */
package com.ixtator.connectvty.utils.camera.fameProvider;

import com.ixtator.connectvty.utils.camera.Frame;

public interface FrameProcessedListener {

    void onFrameProcessedListener(Frame frame);
}
