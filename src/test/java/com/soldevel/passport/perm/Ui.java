/*
 * Static helpers the perm tests share for reaching into Robolectric state. A depth-first walk of a
 * view tree underlies reading texts and clicking by text. The latest dialog is exposed only while
 * it is showing, and the app's package info and logs are edited or read through Robolectric
 * shadows. The helpers keep no state of their own, so they can be called in any order.
 */
package com.soldevel.passport.perm;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** View and log look-ups shared by the perm tests. */
final class Ui {

    /**
     * Pre-order and depth-first: the root comes before its children, and children come in index
     * order. For example, find(dialog, Button.class).get(0) is the first button in layout order.
     * Nothing matching gives an empty list.
     */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // Buttons and edit texts are TextView subclasses, so their texts are included as well.
        for (TextView v : find(root, TextView.class)) {
            texts.add(v.getText().toString());
        }
        return texts;
    }

    static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or the latest one is no longer showing.
        return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView();
    }

    /**
     * Clicks only the first match in tree order, then idles the main looper so work posted by the
     * click has run. contentEquals compares the text's characters even when the text is styled. No
     * match fails the test.
     */
    static void click(View root, String text) {
        for (TextView v : find(root, TextView.class)) {
            if (text.contentEquals(v.getText())) {
                v.performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no view with text " + text);
    }

    /** Gives the app a signing certificate, as an installed app has (setAppInfo logs its hash). */
    static void signed() {
        // The one-byte signature is written straight into Robolectric's mutable package info for
        // this app.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature(new byte[]{1})};
    }

    static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<>();
        // Only the message text is kept, in the order ShadowLog recorded it for the tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs;
    }
}
