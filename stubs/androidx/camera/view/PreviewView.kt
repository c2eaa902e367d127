// Stand-in for CameraX's PreviewView (androidx.camera:camera-view is not served): a plain frame
// with the surface provider and metering-point factory the app hands to the stand-in camera.
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.MeteringPointFactory
import androidx.camera.core.Preview

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    val surfaceProvider: Preview.SurfaceProvider = object : Preview.SurfaceProvider {}
    val meteringPointFactory = MeteringPointFactory()
}
