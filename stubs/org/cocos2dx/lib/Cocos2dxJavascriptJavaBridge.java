// Stand-in for the Cocos2d-x engine's JavaScript bridge (the engine and the game's script are not here):
// evalString writes the script it would evaluate to the log under the tag "evalString".
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String value) {
        Log.i("evalString", value);
    }
}
