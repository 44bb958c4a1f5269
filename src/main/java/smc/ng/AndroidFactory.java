/*
 * Keeps one Context in a static field for code that has none of its own; the getter returns null
 * until the setter runs.
 */
package smc.ng;

import android.content.Context;

/**
 * Android工厂类,负责保存一些核心组件,从而开放调用接口,现在只负责 Context{@link Context}.
 */
public class AndroidFactory {
    private static Context context = null;


    public static Context getApplicationContext() {
        return AndroidFactory.context;
    }

    public static void setApplicationContext(Context context) {
        AndroidFactory.context = context;
    }


}
