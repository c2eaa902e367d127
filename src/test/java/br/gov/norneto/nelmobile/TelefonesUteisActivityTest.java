/*
 * Robolectric tests drive a phone-list screen through its permission flows. Every ServicePhone
 * number must be shown, a row click must ask for confirmation, and confirming must request
 * CALL_PHONE before any call is placed. The helpers run in order: chooseAndConfirm clicks and
 * confirms, lastPermissionRequest takes the request the screen started, and answer feeds back the
 * reply the system request screen would give, then runs the main looper. A third test follows the
 * same request-and-answer path for fine location before the map screen opens.
 */
package br.gov.norneto.nelmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TelefonesUteisActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity that setup has
     * already created, started and resumed.
     */
    private final TelefonesUteisActivity activity = Robolectric.buildActivity(TelefonesUteisActivity.class).setup().get();

    private int id(String name) {
        // Views are found by resource name, so a row for the constant SAC_0800 must have the ids
        // btn_sac_0800 and txt_sac_0800.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** The framework asks for a permission by starting the system's request screen for a result. */
    private ShadowActivity.IntentForResult lastPermissionRequest() {
        // The request appears both in the plain list of started activities and in the for-result
        // list. Reading it from each drains both, so a later getNextStartedActivity sees only what
        // the screen starts after the answer.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        return request;
    }

    /** Answers it the way the system screen does. */
    static void answer(ShadowActivity shadow, Intent request, int result) {
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // There is one result per requested name, all the same value, as though every permission
        // was answered alike.
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // The reply is tied to this exact request intent, so the framework can route it to the
        // screen as a permission answer. Idling the looper then runs anything that handling posts.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the number's row and confirms; the call permission is not granted yet. */
    private ShadowActivity.IntentForResult chooseAndConfirm(ServicePhone phone) {
        activity.findViewById(id("btn_" + phone.name().toLowerCase())).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation text must quote the number exactly as getNumber returns it.
        assertEquals("Deseja ligar para " + phone.getNumber() + "?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = lastPermissionRequest();
        // This fails early if the confirmed row asked for anything other than the call
        // permission's request code.
        assertEquals(PermissionActivity.CALL_PHONE_REQUEST, request.requestCode);
        return request;
    }

    @Test
    public void listsTheNumbersAndCallsTheChosenOneOnceTheCallPermissionIsGranted() {
        for (ServicePhone phone : ServicePhone.values()) {
            TextView number = activity.findViewById(id("txt_" + phone.name().toLowerCase()));
            assertEquals(phone.getNumber(), number.getText().toString());
        }

        ShadowActivity.IntentForResult request = chooseAndConfirm(ServicePhone.SAC_0800);
        // The app-level grant is made as well as the answer, so both the reply and the permission
        // state say granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        answer(shadowOf(activity), request.intent, PackageManager.PERMISSION_GRANTED);

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call URI keeps the number as listed, spaces included.
        assertEquals("tel:0800 000 0002", call.getData().toString());
    }

    @Test
    public void aRefusedCallPermissionExplainsAndPlacesNoCall() {
        ShadowActivity.IntentForResult request = chooseAndConfirm(ServicePhone.OMBUDSMAN);
        // This is set before the denial arrives, so the screen takes the branch that explains the
        // permission again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        answer(shadowOf(activity), request.intent, PackageManager.PERMISSION_DENIED);

        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(StringIds.rationale_call_phone), shadowOf(rationale).getMessage().toString());
        rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(StringIds.msg_permission_not_granted), ShadowToast.getTextOfLatestToast());
        // chooseAndConfirm already drained the permission request, so null here means no call was
        // started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theMapOpensOnceTheLocationPermissionIsGranted() {
        activity.findViewById(ViewIds.btn_map).performClick();
        ShadowActivity.IntentForResult request = lastPermissionRequest();
        assertEquals(PermissionActivity.ACCESS_FINE_LOCATION_REQUEST, request.requestCode);
        // The request was drained here too, so null proves the map does not open before the
        // answer.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Robolectric's networks lack the type names that a device gives them.
        for (NetworkInfo network : activity.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        answer(shadowOf(activity), request.intent, PackageManager.PERMISSION_GRANTED);

        // Only the started component's class name is checked.
        assertEquals(MapMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
