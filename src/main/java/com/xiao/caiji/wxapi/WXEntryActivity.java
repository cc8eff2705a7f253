/*
 * Runs as a short-lived activity that connects the game's script side with the WeChat OpenSDK.
 * Native starts it with one action extra key (login, image, text or URL share) plus payload
 * extras. onCreate creates and registers the SDK object and lets handleIntent dispatch any SDK
 * callback in the intent. It then sends at most one request, chosen by the first matching key, and
 * finishes. Login and share results arrive in onResp, which evaluates ReqAccessToken or
 * ShareSuccess in the script on the Cocos GL thread, passing the login result through the static
 * authCode.
 */
package com.xiao.caiji.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiao.caiji.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.cocos2dx.javascript.Util;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static String TAG = "WXEntryActivity";
    /**
     * The four action keys are intent extra names that Native sets; onCreate only tests whether a
     * key is present and never reads its value.
     */
    public static String LOGIN_ACTION = "ReqWxLogin";
    public static String SHARE_IMG_ACTION = "ReqWxShareImg";
    public static String SHARE_TXT_ACTION = "ReqWxShareTxt";
    public static String SHARE_URL_ACTION = "ReqWxShareUrl";
    /**
     * Created in onCreate; onNewIntent and every share or login method call through it, so they
     * assume onCreate has already run.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        Intent intent = getIntent();
        // The SDK object must exist and be registered before handleIntent or any sendReq below can
        // use it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        // Passing this as the handler routes any request or response carried by the intent to
        // onReq or onResp.
        api.handleIntent(intent, this);
        // Keys are tested in this order, so an intent carrying several action extras performs only
        // the first; a missing ShareType defaults to 0, the chat-session scene.
        if (intent.hasExtra(LOGIN_ACTION)) {
            sendAuthRequest();
        } else if (intent.hasExtra(SHARE_IMG_ACTION)) {
            String path = intent.getStringExtra("ImgPath");
            int shareType = intent.getIntExtra("ShareType",0);
            shareImage(path,shareType);
        }else if (intent.hasExtra(SHARE_TXT_ACTION)) {
            String shareText = intent.getStringExtra("ShareText");
            int shareType = intent.getIntExtra("ShareType",0);
            shareText(shareText,shareType);
        }
        else if (intent.hasExtra(SHARE_URL_ACTION)) {
            String shareUrl = intent.getStringExtra("ShareUrl");
            String shareTitle = intent.getStringExtra("ShareTitle");
            String shareDesc = intent.getStringExtra("ShareDesc");
            int shareType = intent.getIntExtra("ShareType",0);
            shareWebpage(shareUrl,shareTitle,shareDesc,shareType);
        }
        // Finishes in every branch, right after the request is handed to the SDK, so the activity
        // does not stay open.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent before the SDK parses it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from the SDK are only logged; no branch acts on them.
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                Log.d(TAG, "onReq:COMMAND_GETMESSAGE_FROM_WX");
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                Log.d(TAG, "onReq:COMMAND_SHOWMESSAGE_FROM_WX");
                break;
            default:
                break;
        }
        Log.d(TAG, "onReq:" + baseReq.getType());
    }

    /**
     * Static holder for the last login outcome, either an error label or the colon-joined token
     * request string; the runnable queued in onResp reads it later on the GL thread.
     */
    private static String authCode;

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("onResp", "type:" + baseResp.getType() + "  transaction:" + baseResp.transaction
                + "  openId:" + baseResp.openId + "  hashCode:" + baseResp.hashCode()
                + "  msg:" + baseResp.toString());
        Log.d(TAG, "errCode:" + baseResp.errCode);
        // Auth responses notify the script on every errCode, errors included; share responses
        // notify only on ERR_OK, so a failed or cancelled share produces no script callback.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    authCode = "ERR_AUTH_DENIED";
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    authCode = "ERR_USER_CANCEL";
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    authCode = ((SendAuth.Resp) baseResp).code;
                    // Packs the app id, secret, one-time code and grant type into one
                    // colon-separated string for the script's ReqAccessToken; for example, code
                    // abc ends the string with :abc:authorization_code.
                    authCode = "YOUR_WX_APP_ID:YOUR_WX_APP_SECRET:" + authCode + ":authorization_code";
                    break;
                default:
                    authCode = "ERR_Unknow";
                    break;
            }
            // evalString has to run on the Cocos GL thread, while onResp runs on the activity's
            // main thread.
            Cocos2dxHelper.runOnGLThread(new Runnable(){
                @Override
                public void run() {
                    // toJsString quotes authCode, so it reaches the script as a single string
                    // literal argument.
                    Cocos2dxJavascriptJavaBridge.evalString("ReqAccessToken(" + toJsString(authCode) + ");");
                }
            });
        }
        else if(baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && baseResp.errCode == BaseResp.ErrCode.ERR_OK){
            Cocos2dxHelper.runOnGLThread(new Runnable(){
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("ShareSuccess()");
                }
            });
        }
    }

    /**
     * Re-encodes as JPEG from quality 100 down in steps of 10 until the bytes fit maxSize or
     * quality reaches 10, then returns the last encoding even if it is still too large, with at
     * most ten encodes. Example: if qualities 100 and 90 exceed 32768 bytes but 80 fits, the
     * quality-80 bytes are returned.
     */
    public static byte[] compressBitmap(Bitmap bit, int maxSize)
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        //quality 0~100
        int quality = 100;
        bit.compress(Bitmap.CompressFormat.JPEG, quality, os);
        while(os.toByteArray().length > maxSize && quality != 10)
        {
            // reset discards the previous attempt so the stream holds only the newest encoding
            // when its length is checked.
            os.reset();
            quality -= 10;
            bit.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }

        return os.toByteArray();
    }

    public void shareImage(String path, int shareType) {
        File file = new File(path);
        // A missing file is only logged; nothing is sent, and no callback reaches the script.
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // 初始化 WXImageObject 和 WXMediaMessage 对象
            WXImageObject imgObj = new WXImageObject(bitmap);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // 设置缩略图
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 128, 72, true);
            bitmap.recycle();
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = makeTransaction("img");
            req.message = msg;
            // shareType 0 picks a chat session and 1 the timeline; any other value leaves the
            // Req's default scene.
            switch (shareType){
                case 0:
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    break;
                case 1:
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            api.sendReq(req);
            Log.d(TAG, "reqShare Ok:"+path);
        }
        else {
            Log.d(TAG, "reqShare file not exists:"+path);
        }
    }

    public void shareText(String shareText,  int shareType) {
        // 初始化一个WXTextObject对象，填写分享的文本内容
        WXTextObject textObj = new WXTextObject();
        textObj.text = shareText;
        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The same text is used as the message description.
        msg.description = shareText;
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransaction("text");
        req.message = msg;
        switch (shareType){
            case 0:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case 1:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
        Log.d(TAG, "reqShareTxt Ok:"+shareText);
    }

    public void shareWebpage(String shareUrl, String shareTextTitle, String shareText, int shareType) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.title = shareTextTitle;
        msg.description = shareText;
        // The thumbnail comes from the bundled share drawable, not from the page, scaled to
        // 150x150 and kept under 32768 bytes by compressBitmap where quality allows.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        msg.thumbData = compressBitmap(thumbBmp,32 * 1024);
        bmp.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransaction("webpage");
        req.message = msg;
        switch (shareType){
            case 0:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case 1:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
        Log.d(TAG, "reqShareUrl Ok:"+shareUrl);
    }


    private static String toJsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 2);
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    // U+2028 and U+2029 act as line terminators inside older JavaScript string
                    // literals, so they are escaped like control characters.
                    if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        sb.append('"');
        return sb.toString();
    }

    private String makeTransaction(final String type) {
        // Tags each request as the type followed by the current epoch milliseconds, for example
        // img then the digits; two calls within the same millisecond get equal tags.
        return (type != null) ? type + System.currentTimeMillis() : String.valueOf(System.currentTimeMillis());
    }
    /**
     * Asks for a login with the user-info scope; the result returns through onResp as
     * COMMAND_SENDAUTH.
     */
    public void sendAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state  = "carjob_wx_login";
        Log.e("reqLogin", "scope:" + req.scope);
        Log.e("reqLogin", "state:" + req.state);
        api.sendReq(req);
        Log.d(TAG, "reqLogin");
    }
}
