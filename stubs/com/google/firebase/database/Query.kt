// Stand-in for Firebase Realtime Database's Query (see FirebaseDatabase.kt): value listeners on a
// location of the in-memory tree.
package com.google.firebase.database

open class Query internal constructor(internal val database: FirebaseDatabase, internal val path: List<String>) {

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener =
            listener.also { database.addListener(path, it) }

    fun removeEventListener(listener: ValueEventListener) = database.removeListener(path, listener)

    /** The whole tree is local here, so every location is always in sync. */
    fun keepSynced(keepSynced: Boolean) {}
}
