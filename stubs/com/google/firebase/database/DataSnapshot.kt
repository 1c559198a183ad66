// Stand-in for Firebase Realtime Database's DataSnapshot (see FirebaseDatabase.kt): an immutable
// value of one location, children in Firebase key order.
package com.google.firebase.database

import java.lang.reflect.Field

class DataSnapshot internal constructor(private val path: List<String>, private val data: Any?) {

    val key: String? get() = path.lastOrNull()

    /** Long, Double, String, Boolean, a HashMap, or an ArrayList for a node keyed like an array. */
    val value: Any? get() = plain(data)

    val children: Iterable<DataSnapshot>
        get() = (data as? Map<*, *>)?.map { (k, v) -> DataSnapshot(path + k as String, v) } ?: emptyList()

    val childrenCount: Long get() = (data as? Map<*, *>)?.size?.toLong() ?: 0L

    /** A value of that type, or an object of that class made with its no-argument constructor and filled by key. */
    fun <T> getValue(valueType: Class<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return convert(plain(data), valueType) as T?
    }

    override fun toString() = "DataSnapshot { key = $key, value = $value }"

    private fun plain(node: Any?): Any? {
        if (node !is Map<*, *>) return node
        val indexes = node.keys.map { FirebaseDatabase.intKey(it as String) }
        return if (indexes.all { it != null && it >= 0 } && indexes.maxOf { it!! } < 2 * node.size)
            (0..indexes.maxOf { it!! }).map { plain(node[it.toString()]) }.toCollection(ArrayList())
        else node.entries.associateTo(HashMap()) { (k, v) -> k as String to plain(v) }
    }

    private fun convert(value: Any?, valueType: Class<*>): Any? {
        val type = valueType.kotlin.javaObjectType
        return when {
            value == null || type.isInstance(value) -> value
            value is Number && type == java.lang.Long::class.java -> value.toLong()
            value is Number && type == java.lang.Integer::class.java -> value.toInt()
            value is Number && type == java.lang.Double::class.java -> value.toDouble()
            value is Map<*, *> -> type.getDeclaredConstructor().apply { isAccessible = true }.newInstance().also { bean ->
                for ((k, v) in value) {
                    val name = k as String
                    val setter = type.methods.firstOrNull { it.name == "set" + name.replaceFirstChar(Char::uppercase) && it.parameterTypes.size == 1 }
                    if (setter != null) setter.invoke(bean, convert(v, setter.parameterTypes[0]))
                    else field(type, name)?.run { isAccessible = true; set(bean, convert(v, this.type)) }
                }
            }
            else -> throw DatabaseException("Failed to convert a value of type ${value.javaClass.name} to ${type.name}")
        }
    }

    private fun field(type: Class<*>?, name: String): Field? =
            if (type == null) null else type.declaredFields.firstOrNull { it.name == name } ?: field(type.superclass, name)
}
