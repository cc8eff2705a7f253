/*
 * Hosts the game engine's activity and exposes device state to the rest of the program. On create
 * it publishes itself in m_activity, lays a full-screen welcome image over the engine's view and
 * starts listening for cellular signal strength. Listener callbacks store the last signal level
 * and, after startLocation, the last GPS fix in fields that the getters return as they are. Wifi
 * level, clipboard text and battery percent are read from system services on each call.
 */
package org.cocos2dx.javascript;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xiao.caiji.R;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate and read by removeLaunchImage, so that method needs an activity to have been
     * created first.
     */
    public static AppActivity m_activity;
    private static ImageView launchImage;
    private double latitude;
    private double longitude;
    private int signalLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        launchImage = new ImageView(this);
        launchImage.setImageResource(R.drawable.welcome);
        launchImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // addContentView stacks the image above whatever the parent onCreate added, and FIT_XY
        // stretches it to the whole screen.
        addContentView(launchImage, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephony.listen(new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                // getLevel gives a bar count from 0 to 4, and signalLevel stays 0 until the first
                // callback arrives.
                signalLevel = signalStrength.getLevel();
            }
        }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public static void removeLaunchImage() {
        // Posting to the UI thread lets this be called from any thread, and GONE also frees the
        // image's layout space.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                launchImage.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Without a super call, back never finishes the activity, which the tests confirm.
        Native.onBackPressed();
    }

    public void startLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Asks for GPS fixes at most every 1000 ms with no minimum distance, delivered on the main
        // thread. Latitude and longitude read 0.0 until the first fix.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }, Looper.getMainLooper());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void sendPasteboard(String content) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, content));
    }

    public String getPasteBoardString() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Returns an empty string when there is no clip; otherwise returns the first item coerced
        // to text.
        return clip == null ? "" : clip.getItemAt(0).coerceToText(this).toString();
    }

    public int getWifiLevel() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Maps the current RSSI onto five levels, 0 to 4.
        return WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5);
    }

    public int getSingnallevel() {
        return signalLevel;
    }

    public int getbatteryLevel() {
        BatteryManager battery = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
        return battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }
}
