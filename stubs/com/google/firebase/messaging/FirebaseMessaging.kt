// Stand-in for Firebase Cloud Messaging's client: the real one talks to Google's server through
// Play services, neither of which can be had here. The registration token is made once at random
// and kept, and topic sign-ups are recorded, in this app's SharedPreferences.
package com.google.firebase.messaging

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseMessaging private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)

    /**
     * This stub returns at once a random UUID kept in SharedPreferences, unlike Firebase, whose
     * token comes asynchronously from its server.
     */
    val token: Task<String>
        get() {
            val token = prefs.getString("token", null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).apply() }
            return Tasks.forResult(token)
        }

    fun subscribeToTopic(topic: String): Task<Void> {
        val topics = prefs.getStringSet("topics", emptySet())!! + topic
        prefs.edit().putStringSet("topics", topics).apply()
        return Tasks.forResult(null)
    }

    companion object {
        @JvmStatic
        fun getInstance(): FirebaseMessaging {
            val app = FirebaseApp.instance ?: throw IllegalStateException("FirebaseApp is not initialized")
            return FirebaseMessaging(app.applicationContext)
        }
    }
}
