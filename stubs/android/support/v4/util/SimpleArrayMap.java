/** Stand-in for the Android support library's SimpleArrayMap (not served by any registry here): a map kept as parallel key and value arrays, addressable by index. */
package android.support.v4.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;


/**
 * Unlike the library, which keeps keys sorted by hash code and finds them by binary search, this
 * stub keeps insertion order and searches linearly, so indices from indexOfKey, keyAt and valueAt
 * follow insertion order.
 */
public class SimpleArrayMap<K, V> {
    private final ArrayList<K> mKeys = new ArrayList<>();
    private final ArrayList<V> mValues = new ArrayList<>();

    public int indexOfKey(Object key) {
        return mKeys.indexOf(key);
    }

    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    public V get(Object key) {
        int i = indexOfKey(key);
        return i < 0 ? null : mValues.get(i);
    }

    public K keyAt(int index) {
        return mKeys.get(index);
    }

    public V valueAt(int index) {
        return mValues.get(index);
    }

    public V setValueAt(int index, V value) {
        return mValues.set(index, value);
    }

    public V put(K key, V value) {
        int i = indexOfKey(key);
        if (i >= 0) return setValueAt(i, value);
        mKeys.add(key);
        mValues.add(value);
        return null;
    }

    public void putAll(SimpleArrayMap<? extends K, ? extends V> map) {
        for (int i = 0; i < map.size(); i++) put(map.keyAt(i), map.valueAt(i));
    }

    public V remove(Object key) {
        int i = indexOfKey(key);
        return i < 0 ? null : removeAt(i);
    }

    public V removeAt(int index) {
        mKeys.remove(index);
        return mValues.remove(index);
    }

    public void clear() {
        mKeys.clear();
        mValues.clear();
    }

    public int size() {
        return mKeys.size();
    }

    public boolean isEmpty() {
        return mKeys.isEmpty();
    }

    private static Map<Object, Object> asMap(Object o) {
        Map<Object, Object> map = new HashMap<>();
        if (o instanceof Map) {
            map.putAll((Map<?, ?>) o);
        } else if (o instanceof SimpleArrayMap) {
            SimpleArrayMap<?, ?> m = (SimpleArrayMap<?, ?>) o;
            for (int i = 0; i < m.size(); i++) map.put(m.keyAt(i), m.valueAt(i));
        } else {
            return null;
        }
        return map;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || asMap(this).equals(asMap(o));
    }

    @Override
    public int hashCode() {
        return asMap(this).hashCode();
    }
}
