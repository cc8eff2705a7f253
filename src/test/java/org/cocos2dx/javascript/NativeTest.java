/*
 * Exercises Native's static bridge methods against a fresh AppActivity built before each test.
 * Device state is set through Robolectric shadows, and each test checks what Native returns or
 * starts. The tests cover the GPS fix, clipboard round trips, network type and signal level,
 * battery percent, opening a URL, and AMR recording to external storage.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

@RunWith(RobolectricTestRunner.class)
public class NativeTest {
    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void locationIsTheLastFix() {
        Native.startUpdatingLocation();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(120.25);
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Idling the main looper delivers the fix, because AppActivity's listener runs on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
        // 31.5 and 120.25 are exact in binary, so a delta of 0 holds whether Native returns a
        // float or a double.
        assertEquals(31.5f, Native.getLatitude(), 0);
        assertEquals(120.25f, Native.getLongitude(), 0);
    }

    @Test
    public void pasteboardReadsBackEachText() {
        Native.pasteboard("room 1024");
        assertEquals("room 1024", Native.getPasteBoardString());
        Native.pasteboard("room 2048");
        assertEquals("room 2048", Native.getPasteBoardString());
    }

    @Test
    public void netStateAndSignalLevelFollowTheNetwork() {
        // An LTE RSRP of -90 dBm is expected to give level 3 and wifi at 50 percent to give level
        // 2, so the two networks give different answers.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(List.of(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-90).build())).build());
        shadowOf(activity.getSystemService(WifiManager.class)).setSignalLevelInPercent(0.5f);

        // Net state must be 2 on mobile and 1 on wifi, and the signal level must follow whichever
        // network is active.
        connect(ConnectivityManager.TYPE_MOBILE);
        assertEquals(2, Native.getNetState());
        assertEquals(3, Native.getSignalLevel());

        connect(ConnectivityManager.TYPE_WIFI);
        assertEquals(1, Native.getNetState());
        assertEquals(2, Native.getSignalLevel());
    }

    private void connect(int type) {
        // Makes a connected network of the given type the active one.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void batteryLevelIsThePercent() {
        shadowOf(activity.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 73);
        assertEquals(73, Native.getBatterylevel());
    }

    @Test
    public void showWebViewOpensTheUrl() {
        Native.showWebView("https://example.com/notice");
        // The URL must be opened by an ACTION_VIEW Intent started from the activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/notice"), intent.getData());
    }

    @Test
    public void soundRecordGoesToExternalStorageAndTheNextStartDeletesIt() throws Exception {
        File first = new File(Environment.getExternalStorageDirectory(), "a.amr");
        Native.startSoundRecord("a.amr");
        // Native's private recorder is read by reflection to check that it records AMR narrowband.
        Field recorder = Native.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, shadowOf((MediaRecorder) recorder.get(null)).getOutputFormat());
        // stopSoundRecord must return the file's absolute path under external storage.
        assertEquals(first.getAbsolutePath(), Native.stopSoundRecord());

        assertTrue(first.createNewFile()); // Robolectric's MediaRecorder writes no audio
        // Starting the next recording must delete the previous file, even though the new recording
        // has a different name.
        Native.startSoundRecord("b.amr");
        assertFalse(first.exists());
        Native.stopSoundRecord();
    }
}
