package com.qualaro.robin.kotlin

import android.util.Log

/** Records a caught exception in the app's log. */
fun recordException(e: Throwable, fatal: Boolean) {
    Log.e("MyApplication", "exception, fatal: $fatal", e)
}
