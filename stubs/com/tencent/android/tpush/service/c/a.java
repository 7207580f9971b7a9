// Stand-in for Tencent XG push's message manager (package-private com.tencent.android.tpush.service.c.a),
// with the synthetic accessors that the decompiled j calls declared as plain static methods. It sends
// no report to any server: each report it is asked for is written to the XG log.
package com.tencent.android.tpush.service.c;

import android.content.Context;

class a {

    private static final String TAG = "SrvMessageManager";

    /** Runs the deferred report task of the given type. */
    void report(Context context, int type) {
        new j(this, context, type).run();
    }

    static void access$3200(a manager, Context context, Object extra) {
        com.tencent.android.tpush.a.a.i(TAG, "report 1 from " + context.getPackageName());
    }

    static void access$3300(a manager, Context context, long id) {
        com.tencent.android.tpush.a.a.i(TAG, "report 2 id " + id + " from " + context.getPackageName());
    }

    static void access$3400(a manager, Context context, Object extra) {
        com.tencent.android.tpush.a.a.i(TAG, "report 3 from " + context.getPackageName());
    }

    static void access$3600(a manager, Context context, Object extra) {
        com.tencent.android.tpush.a.a.i(TAG, "report 4 from " + context.getPackageName());
    }
}
