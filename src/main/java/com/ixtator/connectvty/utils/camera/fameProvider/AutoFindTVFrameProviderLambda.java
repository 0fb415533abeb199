/*
 * Forwards a two-argument callback to AutoFindTVFrameProvider.onProcessResult. The constructor
 * captures one request's batch context, and accept passes that context along with the callback's
 * result as a Rect and its error as a Throwable.
 */
package com.ixtator.connectvty.utils.camera.fameProvider;

import android.graphics.Rect;
import android.util.Size;

import java9.util.function.BiConsumer;

/**
 * La clase proxy para el método de AutoFindTVFrameProvider onProcessResult
 */
public final class AutoFindTVFrameProviderLambda implements BiConsumer {
   private final AutoFindTVFrameProvider provider;
   private final long time;
   private final int batchNumber;
   private final long startTime;
   private final Rect cropRect;
   private final Size cameraSize;

  public AutoFindTVFrameProviderLambda(AutoFindTVFrameProvider provider, long time, int batchNumber, long startTime, Rect cropRect, Size cameraSize) {
      this.provider = provider;
      this.time = time;
      this.batchNumber = batchNumber;
      this.startTime = startTime;
      this.cropRect = cropRect;
      this.cameraSize = cameraSize;
   }

   @Override
   public final void accept(Object result, Object error) {
      // Both casts are unchecked, so a non-Rect result or a non-Throwable error throws
      // ClassCastException, while null passes either cast.
      this.provider.onProcessResult(this.time, this.batchNumber, this.startTime, this.cropRect, this.cameraSize, (Rect)result, (Throwable)error);
   }
}
