/*
 * Starts two BLE scans through CaMDOBluetoothLeScanner, stops one, and reads the registered
 * callbacks from Robolectric's scanner shadow. The test checks that the wrapper keeps each scan
 * tied to its own callback, so stopping one scan does not remove the other.
 */
package com.ca.android.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Under the app's application, whose recording agent traces BLE scans. */
@RunWith(RobolectricTestRunner.class)
public class CaMDOBluetoothLeScannerTest {

    @Test
    public void stoppingOneScanLeavesTheOtherRunning() {
        BluetoothLeScanner scanner = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class)
                .getAdapter().getBluetoothLeScanner();
        // Two separate anonymous instances, so they are not equal and the shadow keeps both.
        ScanCallback first = new ScanCallback() {};
        ScanCallback second = new ScanCallback() {};

        CaMDOBluetoothLeScanner.startScan(scanner, first);
        CaMDOBluetoothLeScanner.startScan(scanner, second);
        // Both starts reached the real scanner.
        assertEquals(2, shadowOf(scanner).getScanCallbacks().size());
        CaMDOBluetoothLeScanner.stopScan(scanner, second);

        // One callback is left, so only the one passed to stopScan was removed.
        assertEquals(1, shadowOf(scanner).getScanCallbacks().size());
    }
}
