// Stand-in for Firebase Realtime Database (not served here, and the real one needs Google's
// servers): one in-memory JSON tree per process. Writes apply at once (as to the real client's
// local cache); value listeners get the current value and then each change, on the main looper.
// ".info/connected" is true until goOffline(), and true again after goOnline().
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import java.util.TreeMap

class FirebaseDatabase private constructor() {

    private var root: Any? = null
    /**
     * Starts true here, while the library reports false until it has reached its server.
     */
    private var connected = true
    private val registrations = mutableListOf<Registration>()

    private class Registration(val path: List<String>, val listener: ValueEventListener, var last: Any?)

    val reference: DatabaseReference get() = DatabaseReference(this, emptyList())

    fun getReference(path: String): DatabaseReference = reference.child(path)

    fun goOnline() = setConnected(true)

    fun goOffline() = setConnected(false)

    @Synchronized private fun setConnected(value: Boolean) {
        connected = value
        dispatch()
    }

    @Synchronized internal fun read(path: List<String>): Any? =
            if (path == listOf(".info", "connected")) connected
            else path.fold(root) { node, key -> (node as? Map<*, *>)?.get(key) }

    /** Applies every (path, value) together, then tells the listeners whose value changed. */
    @Synchronized internal fun write(updates: Map<List<String>, Any?>) {
        for ((path, value) in updates) root = put(root, path, normalize(value))
        dispatch()
    }

    private fun put(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val children = TreeMap<String, Any>(KEY_ORDER).apply { (node as? Map<*, *>)?.forEach { (k, v) -> put(k as String, v!!) } }
        val child = put(children[path[0]], path.drop(1), value)
        if (child == null) children.remove(path[0]) else children[path[0]] = child
        return children.takeIf { it.isNotEmpty() }
    }

    @Synchronized internal fun addListener(path: List<String>, listener: ValueEventListener) {
        val registration = Registration(path, listener, read(path))
        registrations += registration
        post(registration, registration.last)
    }

    @Synchronized internal fun removeListener(path: List<String>, listener: ValueEventListener) {
        registrations.removeAll { it.path == path && it.listener === listener }
    }

    private fun dispatch() {
        for (registration in registrations) {
            val value = read(registration.path)
            if (value != registration.last) post(registration, value.also { registration.last = it })
        }
    }

    private fun post(registration: Registration, value: Any?) {
        Handler(Looper.getMainLooper()).post {
            if (synchronized(this) { registration in registrations })
                registration.listener.onDataChange(DataSnapshot(registration.path, value))
        }
    }

    companion object {
        private val shared by lazy { FirebaseDatabase() }

        @JvmStatic fun getInstance(): FirebaseDatabase = shared

        /** Firebase key order: keys that are 32-bit integers first, by value; then the others. */
        internal val KEY_ORDER = Comparator<String> { a, b ->
            val x = intKey(a)
            val y = intKey(b)
            if (x != null && y != null) x.compareTo(y) else if (x != null) -1 else if (y != null) 1 else a.compareTo(b)
        }

        internal fun intKey(key: String) = key.toIntOrNull()?.takeIf { it.toString() == key }

        /** The stored form: Long, Double (fractional only), String, Boolean or a sorted map; null for nothing. */
        internal fun normalize(value: Any?): Any? = when (value) {
            null, is String, is Boolean -> value
            is Double, is Float -> (value as Number).toDouble().let { if (it == Math.rint(it) && Math.abs(it) < 9e18) it.toLong() else it }
            is Number -> value.toLong()
            is Map<*, *> -> node(value.map { (k, v) -> k.toString() to v })
            is List<*> -> node(value.mapIndexed { i, v -> i.toString() to v })
            // any other object goes through its getters, as Firebase maps a POJO
            else -> node(value.javaClass.methods.filter { it.parameterTypes.isEmpty() && it.name != "getClass" &&
                    (it.name.startsWith("get") || it.name.startsWith("is") && it.returnType == Boolean::class.javaPrimitiveType) }
                    .map { it.name.removePrefix("get").removePrefix("is").replaceFirstChar(Char::lowercase) to it.invoke(value) })
        }

        private fun node(children: List<Pair<String, Any?>>): Map<String, Any>? =
                TreeMap<String, Any>(KEY_ORDER).apply { for ((k, v) in children) normalize(v)?.let { put(k, it) } }.takeIf { it.isNotEmpty() }
    }
}
