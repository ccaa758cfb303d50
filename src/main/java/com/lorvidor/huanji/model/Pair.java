/*
 * Holds a plain two-field key/value pair with public mutable fields and getters.
 */
package com.lorvidor.huanji.model;

/**
 * 键值对，如联系人的（类型，号码）
 */
public class Pair<K, V> {

    public K key;
    public V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
