/*
 * Initialises the preferences store, then user sign-in state, then location, once per process
 * before any activity starts.
 */
package com.zenriren.shijingmarkcambox

import android.app.Application
import com.zenriren.shijingmarkcambox.data.location.LocationProvider
import com.zenriren.shijingmarkcambox.service.UserService
import com.zenriren.shijingmarkcambox.util.Prefs

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // Prefs must come first: its SharedPreferences field is lateinit, so any read made before
        // init throws.
        Prefs.init(this)
        UserService.init(this)
        LocationProvider.attach(this)
    }
}
