/*
 * Static entry points that forward requests from the game to Android services. The WX functions
 * build an intent for WXEntryActivity, whose extra key selects login or a kind of share and whose
 * other extras carry the payload; results reach the script from that activity. Device queries for
 * location, pasteboard, battery and signal go to AppActivity.m_activity, so they need that
 * activity to exist. Audio recording keeps recorder, filePath and bRecorderStart as static state
 * shared across calls, and getNetState updates the static netType that getSignalLevel reads.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.xiao.caiji.wxapi.WXEntryActivity;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Native extends Cocos2dxHelper {


    private static MediaRecorder recorder;
    private static String filePath;
    private static boolean bRecorderStart;
    /**
     * 1 means Wi-Fi and 2 means mobile; it starts at Wi-Fi and changes only when getNetState sees
     * one of those two network types.
     */
    static int netType = 1;

    public static void LoginWX(String strAppID, String strAppSecret){
        Log.e("LoginWX", "APP_ID:" + strAppID);


        Intent intent = new Intent(Cocos2dxActivity.getContext(), WXEntryActivity.class);
        // Only the presence of LOGIN_ACTION matters to WXEntryActivity; the extra's value is not
        // read.
        intent.putExtra(WXEntryActivity.LOGIN_ACTION,"wxlogin");
        Cocos2dxActivity.getContext().startActivity(intent);
    }

    public static void ShareImageWX(String path, int shareType){
        Intent intent = new Intent(Cocos2dxActivity.getContext(), WXEntryActivity.class);
        intent.putExtra(WXEntryActivity.SHARE_IMG_ACTION,"ReqWxShareImg");
        intent.putExtra("ImgPath",path);
        // ShareType 0 or 1 selects the session or timeline scene in WXEntryActivity.
        intent.putExtra("ShareType",shareType);
        Cocos2dxActivity.getContext().startActivity(intent);
    }

    public static void ShareTextWX(String text, int shareType){
        Intent intent = new Intent(Cocos2dxActivity.getContext(), WXEntryActivity.class);
        intent.putExtra(WXEntryActivity.SHARE_TXT_ACTION,"ReqWxShareTxt");
        intent.putExtra("ShareText",text);
        intent.putExtra("ShareType",shareType);
        Cocos2dxActivity.getContext().startActivity(intent);
    }

    public static void ShareUrlWX(String shareUrl,String title, String text, int shareType){
        Log.e("ShareUrlWX", "title:" + title);
        Intent intent = new Intent(Cocos2dxActivity.getContext(), WXEntryActivity.class);
        intent.putExtra(WXEntryActivity.SHARE_URL_ACTION,"ReqWxShareUrl");
        intent.putExtra("ShareUrl",shareUrl);
        intent.putExtra("ShareTitle",title);
        intent.putExtra("ShareDesc",text);
        intent.putExtra("ShareType",shareType);
        Cocos2dxActivity.getContext().startActivity(intent);
    }

    public static void startUpdatingLocation() {
        AppActivity.m_activity.startLocation();
    }
    public static float getLatitude() {
      return (float)AppActivity.m_activity.getLatitude();
    }
    public static float getLongitude() {
        return (float)AppActivity.m_activity.getLongitude();
    }
    public static void pasteboard(String content){Log.e("pasteboard","pasteboard::"+content); AppActivity.m_activity.sendPasteboard(content); }
    public static String getPasteBoardString() {
        return AppActivity.m_activity.getPasteBoardString();
    }
    /**
     * Chooses Wi-Fi or cellular strength from the netType left by the last getNetState call; it
     * does not check the network itself.
     */
    public static int getSignalLevel() {
        if(netType == 1){
            return AppActivity.m_activity.getWifiLevel();//wifi
        }else {
            return AppActivity.m_activity.getSingnallevel();
        }
    }
    public static int getBatterylevel() {
        return AppActivity.m_activity.getbatteryLevel();
    }
    public static int  getNetState() {
        ConnectivityManager manager = (ConnectivityManager)AppActivity.m_activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, or a type other than mobile or Wi-Fi, the previous netType is
        // returned unchanged.
        if (info != null){
            if(info.getType() == ConnectivityManager.TYPE_MOBILE){
                netType = 2;
            }else if(info.getType() == ConnectivityManager.TYPE_WIFI){
                netType = 1;
            }
        }
        Log.e("netState", ""+netType);
        return netType;
    }
    public static int getRoomID() {
        return 0;
    }
    public static void versionUpdate(String strVer) {
    }
    /**
     * Hands the URL to whatever app handles ACTION_VIEW instead of showing it inside the game.
     */
    public static void showWebView(String strUrl){
        Log.d("showWebView",strUrl);
        Uri uri = Uri.parse(strUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        Cocos2dxActivity.getContext().startActivity(intent);
    }
    public static void clearWelcomeImage(){
        AppActivity.removeLaunchImage();
    }
    public static void startSoundRecord(String name) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Stops and releases any recorder still held before the previous file is deleted and a new
        // recorder is made.
        stopSoundRecord();

        if(filePath !=null){
            File file = new File(filePath);
            if(file.exists())
                file.delete();
        }
        // filePath is set before prepare so the catch can clear it; after a failure,
        // stopSoundRecord returns null.
        filePath = path + "/"+name;
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);//指定麦克风
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);//指定音频编码器
        recorder.setOutputFile(path + "/"+ name);//指定输出文件
        try {
            recorder.prepare();
            recorder.start();//开始录制语音
            bRecorderStart = true;
        } catch (Exception e) {
            e.printStackTrace();
            filePath = null;
        }
    }

    /**
     * recorder.stop is called only after a successful start, because MediaRecorder.stop throws
     * when recording never began; release runs either way. Returns the path of the last successful
     * recording, or null, and repeated calls keep returning that same path.
     */
    public static String stopSoundRecord() {
        if(bRecorderStart){
            bRecorderStart = false;
            recorder.stop();//停止录制语音
        }
        if(recorder != null){
            recorder.release();//释放MediaRecorder资源
            recorder = null;
        }
        return filePath;
    }

    public static void onBackPressed(){
        // The back key is passed to the script's HomeStaticFunc.onKeyBack on the GL thread; Java
        // does nothing else with it.
        Cocos2dxHelper.runOnGLThread(new Runnable(){
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("HomeStaticFunc.onKeyBack()");
            }
        });
    }
}
