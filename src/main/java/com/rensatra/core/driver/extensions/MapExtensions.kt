/*
 * Typed readers over a Map<String, *> that accept numbers stored either as Double or as Long. The
 * plain-function aliases give callers the same checks without extension syntax.
 */
package com.rensatra.core.driver.extensions

/**
 * Tries Double first and then casts to Long, so 3.0 and 3L both give 3; a missing key or any other
 * type throws.
 */
fun Map<String, *>.getInt(key: String) = (this[key] as? Double)?.toInt() ?: (this[key] as Long).toInt()
fun Map<String, *>.getLong(key: String) = (this[key] as? Double)?.toLong() ?: this[key] as Long
fun Map<String, *>.getCoordinate(key: String): Double {
    // Rejects an absent or non-Double value, NaN, the infinities, and exactly Double.MAX_VALUE or
    // Double.MIN_VALUE, which is the smallest positive double.
    val value = this[key] as? Double ?: throw RuntimeException("getCoordinate() returns null value")
    if (!value.isFinite()) throw RuntimeException("getCoordinate() returns infinite value")
    if (Double.MAX_VALUE == value) throw RuntimeException("getCoordinate() returns max double value")
    if (Double.MIN_VALUE == value) throw RuntimeException("getCoordinate() returns min double value")
    return value
}
fun Map<String, *>.getString(key: String) = this[key] as String

// the parsers also call these two as plain functions
@JvmName("coordinateOf") fun getCoordinate(map: Map<String, *>, key: String) = map.getCoordinate(key)
@JvmName("stringOf") fun getString(map: Map<String, *>, key: String) = map.getString(key)
