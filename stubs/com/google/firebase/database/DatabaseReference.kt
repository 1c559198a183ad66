// Stand-in for Firebase Realtime Database's DatabaseReference (see FirebaseDatabase.kt): writes to
// a location of the in-memory tree. A null value deletes; the returned Task is already complete.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DatabaseReference internal constructor(database: FirebaseDatabase, path: List<String>) : Query(database, path) {

    fun child(pathString: String) = DatabaseReference(database, path + pathString.split('/').filter { it.isNotEmpty() })

    fun setValue(value: Any?): Task<Void> = updateChildren(mapOf("" to value))

    /** Every path (relative, with '/') is written in one step. */
    fun updateChildren(update: Map<String, Any?>): Task<Void> {
        // Keys are not checked here, while the library throws DatabaseException for '.', '#', '$',
        // '[' or ']'.
        database.write(update.mapKeys { child(it.key).path })
        return Tasks.forResult(null)
    }
}
