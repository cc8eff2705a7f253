/*
 * Tests the WeChat round trip through Native and WXEntryActivity under Robolectric. Each test
 * calls a Native method, runs the WXEntryActivity that the game activity started, and inspects the
 * request Bundle that entry sent on. Before each test a package named com.tencent.mm is installed
 * with the signature the SDK expects, so the SDK accepts it as present. Replies go straight into
 * entry.onResp and are checked through the scripts the game's bridge received, read with
 * AppActivityTest.evaluated.
 */
package com.xiao.caiji.wxapi;

import static org.cocos2dx.javascript.AppActivityTest.evaluated;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Native;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private AppActivity game;
    private WXEntryActivity entry;

    // WeChat itself is not here: a package com.tencent.mm signed with the certificate that the SDK checks
    @Before
    public void installWeChat() throws Exception {
        // The signature is read by reflection from the SDK's own private field, so the installed
        // package matches whatever value the SDK checks.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        // The game activity is built before the install so that its package manager has the
        // package; the Intents it starts are read later.
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(game.getPackageManager()).installPackage(weChat);
    }

    /** Runs WXEntryActivity from the Intent that Native started; the extras of the request it sent to WeChat, or null. */
    private Bundle sentToWeChat() {
        // Consumes the next Intent started by the game activity, so it must follow a Native call
        // that started one. entry is kept so tests can call onResp.
        entry = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // A null Intent means WXEntryActivity passed nothing on to WeChat.
        Intent sent = shadowOf(entry).getNextStartedActivity();
        return sent == null ? null : sent.getExtras();
    }

    @Test
    public void loginAsksForTheUserInfoAndHandsTheReplyToTheGame() {
        Native.LoginWX("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        Bundle req = sentToWeChat();
        assertEquals("snsapi_userinfo", req.getString("_wxapi_sendauth_req_scope"));
        assertEquals("carjob_wx_login", req.getString("_wxapi_sendauth_req_state"));

        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        // The quote tests escaping: code 0a"1 must reach the script as 0a\"1 inside the string
        // argument, between the secret and authorization_code.
        ok.code = "0a\"1";
        entry.onResp(ok);
        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled login is reported by its error name instead of a code, and it follows the
        // success script in order.
        entry.onResp(cancel);
        assertEquals(List.of("ReqAccessToken(\"YOUR_WX_APP_ID:YOUR_WX_APP_SECRET:0a\\\"1:authorization_code\");",
                "ReqAccessToken(\"ERR_USER_CANCEL\");"), evaluated());
    }

    @Test
    public void shareTextGoesToTheTimeline() {
        Native.ShareTextWX("come and play", 1);
        Bundle req = sentToWeChat();
        assertEquals("come and play", req.getString("_wxtextobject_text"));
        // Scene 1 passed to ShareTextWX must give WXSceneTimeline, while scene 0 in the other
        // tests gives WXSceneSession.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.getInt("_wxapi_sendmessagetowx_req_scene"));
    }

    @Test
    public void shareImageSendsTheFileWithAThumbnailAndNothingWithoutAFile() throws Exception {
        File png = new File(game.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes a real 320 by 180 PNG so the share has an image file to read.
            Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Native.ShareImageWX(png.getPath(), 0);
        Bundle req = sentToWeChat();
        assertTrue(req.getByteArray("_wximageobject_imageData").length > 0);
        assertTrue(req.getByteArray("_wxobject_thumbdata").length > 0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.getInt("_wxapi_sendmessagetowx_req_scene"));

        // A path with no file must lead to no request reaching WeChat.
        Native.ShareImageWX(new File(game.getCacheDir(), "none.png").getPath(), 0);
        assertNull(sentToWeChat());
    }

    @Test
    public void shareUrlSendsThePageWithASmallThumbnail() {
        Native.ShareUrlWX("https://example.com/room/8", "Room 8", "Join my room", 0);
        Bundle req = sentToWeChat();
        assertEquals("https://example.com/room/8", req.getString("_wxwebpageobject_webpageUrl"));
        assertEquals("Room 8", req.getString("_wxobject_title"));
        assertEquals("Join my room", req.getString("_wxobject_description"));
        int thumb = req.getByteArray("_wxobject_thumbdata").length;
        // The thumbnail must be non-empty and at most 32 × 1024 = 32768 bytes.
        assertTrue(thumb > 0 && thumb <= 32 * 1024);
    }

    @Test
    public void shareReplyTellsTheGame() {
        Native.ShareTextWX("come and play", 0);
        sentToWeChat();
        SendMessageToWX.Resp ok = new SendMessageToWX.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(ok);
        // A successful share reply reaches the game as ShareSuccess() with no argument.
        assertEquals(List.of("ShareSuccess()"), evaluated());
    }
}
