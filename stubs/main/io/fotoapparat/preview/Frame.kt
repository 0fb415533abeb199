// Stand-in for Fotoapparat's preview Frame: one NV21 preview image with its size and rotation.
package io.fotoapparat.preview

import io.fotoapparat.parameter.Resolution

class Frame(val size: Resolution, val image: ByteArray, val rotation: Int)
