// Stand-in for Tencent XG push's logger (com.tencent.android.tpush.a.a), of which the SDK's decompiled
// fragment calls only the info level; it writes to the Android log.
package com.tencent.android.tpush.a;

import android.util.Log;

public class a {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
