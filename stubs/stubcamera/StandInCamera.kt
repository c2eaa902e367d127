package stubcamera

import android.graphics.Bitmap

/**
 * The device behind the CameraX stand-in (a camera can't be had on this host): the picture in
 * front of its lens, which a run hands it. While a camera is bound and its lifecycle started, each
 * analysis frame is this picture, and a captured photo is this picture too.
 */
object StandInCamera {
    @Volatile
    @JvmStatic
    var picture: Bitmap? = null
}
