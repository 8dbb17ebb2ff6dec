/*
 * Asks the given activity to rebuild its options menu.
 */
package com.garvotec.manager.hd.explorer;

import android.app.Activity;

public class VersionHelper {
    static void refreshActionBarMenu(Activity activity) {
        activity.invalidateOptionsMenu();
    }
}
