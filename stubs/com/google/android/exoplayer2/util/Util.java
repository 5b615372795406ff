/* Stand-in for ExoPlayer r2.0 (not served in this form): only what the app calls. */
package com.google.android.exoplayer2.util;

import android.content.Context;

public final class Util {

    /** The application name, a slash, then the app that plays. */
    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + "/" + context.getPackageName();
    }
}
