// Stand-in for the JPush SDK (not served). The push service is not rebuilt here: the alias is kept
// on this device and each call is answered as set, on the main looper after the call returns.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {
    private static String alias = "";

    public static void init(Context context) {
    }

    /** The alias last set; "" when none. */
    public static String getAlias() {
        return alias;
    }

    public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
        alias = newAlias == null ? "" : newAlias;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.gotResult(0, alias, null);
                }
            }
        });
    }
}
