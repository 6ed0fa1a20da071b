// Stand-in for the Firebase SDK's Kotlin entry point, which the messaging extension hangs on:
// the real SDK can't be had here (see FirebaseApp).
package com.google.firebase.ktx

object Firebase
