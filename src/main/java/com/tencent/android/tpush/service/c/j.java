/*
 * Runnable that carries out one deferred report on the thread that runs it. run picks an access
 * routine on the given a by type and passes the held context along with a null or -1 argument.
 */
package com.tencent.android.tpush.service.c;

import android.content.Context;

class j implements Runnable {
    Context b;

    final a c;

    int type;

    public j(a messageManager, Context context, int type) {
        this.c = messageManager;
        this.b = context;
        this.type = type;
    }

    public void run() {
        // Any type other than 1 to 4 falls to the unknown branch.
        switch (type) {
        case 1:
            a.access$3200(this.c, this.b, null);
            break;
        case 2:
            // Type 2 passes -1L where the other types pass null.
            a.access$3300(this.c, this.b, -1L);
            break;
        case 3:
            a.access$3400(this.c, this.b, null);
            break;
        case 4:
            a.access$3600(this.c, this.b, null);
            break;
        default:
            com.tencent.android.tpush.a.a.i("SrvMessageManager", "unknown report type");
            break;
        }
    }
}
