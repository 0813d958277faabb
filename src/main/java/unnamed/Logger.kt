/*
 * Each alias has a fixed level: debug and d log at debug, info and log at info, warning, warn and
 * logProblem at warn, and every error form at error.
 */
package unnamed

import android.util.Log

/**
 * The app's log: every call form of the callers goes to android.util.Log under one tag.
 */
object Logger {
    private const val TAG = "Reader"

    fun debug(m: String) { Log.d(TAG, m) }
    fun d(m: String) { Log.d(TAG, m) }
    fun info(m: String) { Log.i(TAG, m) }
    fun log(m: String) { Log.i(TAG, m) }
    fun warning(m: String) { Log.w(TAG, m) }
    fun warn(m: String) { Log.w(TAG, m) }
    fun logProblem(m: String) { Log.w(TAG, m) }
    fun error(m: String) { Log.e(TAG, m) }
    /**
     * A null throwable, or one without a message, is logged with the text "error".
     */
    fun error(t: Throwable?) { Log.e(TAG, t?.message ?: "error", t) }
    fun error(t: Throwable?, m: String) { Log.e(TAG, m, t) }
    fun errorWithMessage(t: Throwable?, m: String) { Log.e(TAG, m, t) }
    fun e(t: Throwable?) { error(t) }
    fun e(t: Throwable?, m: String) { Log.e(TAG, m, t) }
    fun logException(e: Exception) { error(e) }

    @JvmStatic fun logThrowable(t: Throwable) { Log.e(TAG, t.message ?: "error", t) }
}
