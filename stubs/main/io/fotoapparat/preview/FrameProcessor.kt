// Stand-in for Fotoapparat's FrameProcessor: receives each preview frame from the camera.
package io.fotoapparat.preview

interface FrameProcessor {
    fun process(frame: Frame)
}
