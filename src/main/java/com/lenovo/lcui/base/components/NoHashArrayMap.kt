package com.lenovo.lcui.base.components

/**
 * Key/value pairs kept in insertion order and read by index; putting an existing key replaces its
 * value in place.
 */
class NoHashArrayMap<K, V> : ArrayList<Pair<K, V>>() {

    fun put(key: K, value: V) {
        val i = indexOfFirst { it.first == key }
        if (i < 0) add(Pair(key, value)) else set(i, Pair(key, value))
    }

    fun putAll(map: Map<K, V>) = map.forEach { (k, v) -> put(k, v) }

    fun getValue(key: K): V? = firstOrNull { it.first == key }?.second

    fun keyAt(index: Int) = get(index).first

    fun valueAt(index: Int) = get(index).second
}
