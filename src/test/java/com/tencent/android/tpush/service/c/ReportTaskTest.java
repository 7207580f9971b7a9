/*
 * Runs report on a new a with types 1 to 5, then reads what Robolectric's ShadowLog recorded under
 * the tag "SrvMessageManager". It expects one message per type, in call order: types 1 to 4 name
 * their type and the package name, type 2 also shows id -1, and type 5 gives "unknown report
 * type".
 */
package com.tencent.android.tpush.service.c;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The decompiled report task j, run by the XG message manager stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportTaskTest {

    @Test
    public void reportTypesOneToFourReachTheirReportsAndOthersAreUnknown() {
        Context context = RuntimeEnvironment.getApplication();
        a manager = new a();
        // Type 5 lies past the four known types and takes the unknown branch.
        for (int type = 1; type <= 5; type++) {
            manager.report(context, type);
        }
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SrvMessageManager")) {
            logged.add(item.msg);
        }
        String from = " from " + context.getPackageName();
        // The order in the list is the order of the Log calls, so the reports must be logged in
        // call order.
        assertEquals(Arrays.asList("report 1" + from, "report 2 id -1" + from, "report 3" + from, "report 4" + from,
                "unknown report type"), logged);
    }
}
