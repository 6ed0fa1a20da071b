// Stand-in for the Firebase SDK's Firebase.messaging extension: the real SDK can't be had here
// (see FirebaseApp).
package com.google.firebase.messaging.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging

val Firebase.messaging: FirebaseMessaging
    get() = FirebaseMessaging.getInstance()
