/*
 * Holds the signed-in user as saved in Prefs; the companion decides whether a login exists and
 * rebuilds the user only in that case.
 */
package com.zenriren.shijingmarkcambox.data.model

import com.zenriren.shijingmarkcambox.util.Prefs

/** 本地保存的登录用户，读自 [Prefs]。 */
data class UserData(
    val userId: Long,
    val token: String,
    val phone: String,
    val name: String,
    val avatar: String,
) {
    companion object {
        /**
         * Both keys must agree: a true login_status with a blank user_token, or a token without
         * the flag, counts as logged out.
         */
        fun isLoggedIn(): Boolean =
            Prefs.getBoolean("login_status", false) && Prefs.getString("user_token", "").isNotBlank()

        fun fromPrefs(): UserData? {
            if (!isLoggedIn()) return null
            // Keys that were never saved come back as 0 or empty strings.
            return UserData(
                Prefs.getLong("user_id", 0L),
                Prefs.getString("user_token", ""),
                Prefs.getString("user_phone", ""),
                Prefs.getString("user_name", ""),
                Prefs.getString("user_avatar", ""),
            )
        }
    }
}
