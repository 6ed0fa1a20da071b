// Stand-in for the Firebase SDK's FirebaseApp: Firebase Cloud Messaging needs Google's server and
// Play services on the device, neither of which can be had here. Only what MainActivity calls.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
    companion object {
        internal var instance: FirebaseApp? = null

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp {
            // Every call builds and stores a new app in this stub, unlike Firebase, which returns
            // the existing default app.
            return FirebaseApp(context.applicationContext).also { instance = it }
        }
    }
}
