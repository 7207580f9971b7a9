/*
 * Subclasses the support-library FileProvider unchanged, adding no behavior.
 */
package com.soldevel.passport.xdsdk;

import android.support.v4.content.FileProvider;

public class TxwyFileProvider extends FileProvider {
}
