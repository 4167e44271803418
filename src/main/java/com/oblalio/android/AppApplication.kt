package com.oblalio.android

import android.app.Application
import android.content.Context
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import com.google.firebase.FirebaseApp

/**
 * The application class that the manifest names. It keeps the instance that AppConstants reads
 * the API language with, and does the start-up work that the screens expect to have been done.
 */
class AppApplication : Application() {

    override fun attachBaseContext(base: Context) {
        // Persists the device language on first run, so the first API call already has one.
        super.attachBaseContext(LocaleHelper.setLocale(base))
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Firebase takes its options from the google_app_id / google_api_key resources
        FirebaseApp.initializeApp(this)
        Utility.initialConfiguration(this)
        FirebaseAnalyticsHelper.instance.init(this)
        Utility.updateNotificationChannel(this)
        // the indoor map SDK's start-up: its service provider and sign-in
        BramerelMapContext.init(this)
    }

    companion object {
        lateinit var instance: AppApplication
    }
}
