/*
 * Stand-in for the device advertising-id (OAID) service, which a JVM host does not have:
 * it reports no id, so sign-in sends an empty oaid.
 */
package com.zenriren.shijingmarkcambox.util

import android.content.Context

object TrackManager {
    fun getOaid(context: Context): String = ""
}
