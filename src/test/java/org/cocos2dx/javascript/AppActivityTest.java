/*
 * Tests the activity's start-up and back-key handling under Robolectric. It also provides
 * evaluated, which the other tests use to read the scripts sent to the engine bridge. evalString
 * writes each script to the log under the tag evalString, so that is where they are recovered
 * from.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /** The scripts handed to the engine's bridge, in order. */
    public static List<String> evaluated() {
        // Each entry's msg is a whole script, kept in the order it was logged.
        return ShadowLog.getLogsForTag("evalString").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void startShowsWelcomeImageUntilClearedAndHandsBackKeyToGame() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertSame(activity, AppActivity.m_activity);
        assertSame(activity, Cocos2dxActivity.getContext());

        // Nothing else is placed in the content frame before the welcome image, so it is child 0.
        View welcome = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(welcome.isShown());
        Native.clearWelcomeImage();
        assertFalse(welcome.isShown());

        activity.onBackPressed();
        assertEquals(List.of("HomeStaticFunc.onKeyBack()"), evaluated());
        assertFalse(activity.isFinishing());
    }
}
