// Stand-in for the Cocos2d-x engine's Cocos2dxHelper (the engine is not rebuilt here):
// there is no GL thread, so runOnGLThread runs the task at once.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    public static void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
