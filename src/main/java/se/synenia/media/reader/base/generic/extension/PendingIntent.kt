package se.synenia.media.reader.base.generic.extension

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat

/**
 * Adds FLAG_IMMUTABLE to [flags], or FLAG_MUTABLE when [mutable]; each only where the platform
 * has it (API 23 and 31).
 */
private fun withMutability(flags: Int, mutable: Boolean): Int = when {
    mutable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> flags or PendingIntent.FLAG_MUTABLE
    !mutable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> flags or PendingIntent.FLAG_IMMUTABLE
    else -> flags
}

fun getActivity(context: Context, requestCode: Int, intent: Intent, flags: Int, mutable: Boolean): PendingIntent? =
    PendingIntent.getActivity(context, requestCode, intent, withMutability(flags, mutable))

fun getBroadcast(context: Context, requestCode: Int, intent: Intent, flags: Int, mutable: Boolean): PendingIntent =
    PendingIntent.getBroadcast(context, requestCode, intent, withMutability(flags, mutable))

/**
 * Hides the view when [html] is null or blank; otherwise shows it with [html] as styled text.
 */
fun TextView.setHtmlAsTextOrGone(html: String?) {
    if (html.isNullOrBlank()) {
        visibility = View.GONE
    } else {
        text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        visibility = View.VISIBLE
    }
}
