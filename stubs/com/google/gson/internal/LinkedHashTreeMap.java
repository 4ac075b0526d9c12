/*
 * Stand-in for gson's LinkedHashTreeMap as a shrunk build names it (gson 2.10, the app's gson, has no
 * such class): a map that keeps insertion order. Its iterator base e walks the nodes (a() gives
 * the next one; a node's key is f), and its key set d (map in a) iterates with the project's
 * LinkedHashTreeMapIterator. The hash tree of the real class is not rebuilt: a hash index stands
 * in for it.
 */
package com.google.gson.internal;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import unnamed.LinkedHashTreeMapIterator;

public final class LinkedHashTreeMap<K, V> extends AbstractMap<K, V> {
    final Node<K, V> header = new Node<>(null, null);
    private final Map<Object, Node<K, V>> index = new HashMap<>();

    public static final class Node<K, V> implements Map.Entry<K, V> {
        public final K f;
        V value;
        Node<K, V> next = this;
        Node<K, V> prev = this;

        Node(K key, V value) {
            this.f = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return f;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            V old = this.value;
            this.value = value;
            return old;
        }
    }

    public abstract static class e<T> implements Iterator<T> {
        private final LinkedHashTreeMap<?, ?> map;
        private Node<?, ?> next;
        private Node<?, ?> lastReturned;

        public e(LinkedHashTreeMap<?, ?> map) {
            this.map = map;
            this.next = map.header.next;
        }

        @Override
        public final boolean hasNext() {
            return next != map.header;
        }

        /**
         * Keeps no modification count, unlike gson, whose iterators throw
         * ConcurrentModificationException after a change not made through them.
         */
        public final Node a() {
            if (next == map.header) {
                throw new NoSuchElementException();
            }
            lastReturned = next;
            next = next.next;
            return lastReturned;
        }

        @Override
        public final void remove() {
            if (lastReturned == null) {
                throw new IllegalStateException();
            }
            map.remove(lastReturned.f);
            lastReturned = null;
        }
    }

    public final class d extends AbstractSet<K> {
        public final LinkedHashTreeMap<K, V> a = LinkedHashTreeMap.this;

        @Override
        @SuppressWarnings("unchecked")
        public Iterator<K> iterator() {
            return new LinkedHashTreeMapIterator(this);
        }

        @Override
        public int size() {
            return index.size();
        }
    }

    /**
     * A null key is stored here, unlike gson, whose put throws NullPointerException for a null
     * key.
     */
    @Override
    public V put(K key, V value) {
        Node<K, V> node = index.get(key);
        if (node != null) {
            return node.setValue(value);
        }
        node = new Node<>(key, value);
        node.prev = header.prev;
        node.next = header;
        header.prev.next = node;
        header.prev = node;
        index.put(key, node);
        return null;
    }

    @Override
    public V get(Object key) {
        Node<K, V> node = index.get(key);
        return node == null ? null : node.value;
    }

    @Override
    public boolean containsKey(Object key) {
        return index.containsKey(key);
    }

    @Override
    public V remove(Object key) {
        Node<K, V> node = index.remove(key);
        if (node == null) {
            return null;
        }
        node.prev.next = node.next;
        node.next.prev = node.prev;
        return node.value;
    }

    @Override
    public Set<K> keySet() {
        return new d();
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                return new e<Map.Entry<K, V>>(LinkedHashTreeMap.this) {
                    @Override
                    @SuppressWarnings("unchecked")
                    public Map.Entry<K, V> next() {
                        return a();
                    }
                };
            }

            @Override
            public int size() {
                return index.size();
            }
        };
    }
}
