/*
 * Declares a static save entry point that takes a context, a throwable and a flag for stopping the
 * app.
 */
package com.nortator.patriarch.im;

import android.content.Context;

class CrashSaver {


    public static final void save(final Context context, final Throwable exception, final boolean stopApp) {

    }
}
