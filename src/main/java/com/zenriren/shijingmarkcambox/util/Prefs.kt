/*
 * Wraps one private SharedPreferences file named app_prefs. init must run before any get or put,
 * or the lateinit field throws. Writes go through apply, so reads in this process see them at once
 * while the disk write happens later.
 */
package com.zenriren.shijingmarkcambox.util

import android.content.Context
import android.content.SharedPreferences

/**
 * 应用级 SharedPreferences 读写；启动时由 Application 初始化。
 */
object Prefs {

    private lateinit var sp: SharedPreferences

    fun init(context: Context) {
        // Keeps the application context, so no activity is held by this object.
        sp = context.applicationContext.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    }

    fun getString(key: String, default: String): String = sp.getString(key, default) ?: default

    fun getBoolean(key: String, default: Boolean): Boolean = sp.getBoolean(key, default)

    fun getLong(key: String, default: Long): Long = sp.getLong(key, default)

    fun putString(key: String, value: String) = sp.edit().putString(key, value).apply()

    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()

    fun remove(key: String) = sp.edit().remove(key).apply()
}
