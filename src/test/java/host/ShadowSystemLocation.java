package host;

import android.app.Activity;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * A phone has one location service: every context's LocationManager sees the same providers and
 * fixes. Robolectric keeps them per LocationManager, and an activity on a context of its own
 * (robolectric.createActivityContexts) would get an empty one: here an activity's context hands
 * on its application's. The host's part: registered for every run in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowSystemLocation extends ShadowContextImpl {
    @RealObject
    private Context real;

    @Implementation
    @Override
    protected Object getSystemService(String name) {
        if (Context.LOCATION_SERVICE.equals(name)) {
            Object outer = ReflectionHelpers.callInstanceMethod(real, "getOuterContext");
            if (outer instanceof Activity && ((Activity) outer).getApplication() != null) {
                return ((Activity) outer).getApplication().getSystemService(name);
            }
        }
        return super.getSystemService(name);
    }
}
