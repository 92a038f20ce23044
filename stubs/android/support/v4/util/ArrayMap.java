/** Stand-in for the Android support library's ArrayMap (not served by any registry here): a SimpleArrayMap that is also a java.util.Map. */
package android.support.v4.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ArrayMap<K, V> extends SimpleArrayMap<K, V> implements Map<K, V> {
    private final AbstractMap<K, V> mView = new AbstractMap<K, V>() {
        @Override
        public Set<Entry<K, V>> entrySet() {
            return new AbstractSet<Entry<K, V>>() {
                @Override
                public int size() {
                    return ArrayMap.this.size();
                }

                @Override
                public Iterator<Entry<K, V>> iterator() {
                    return new Iterator<Entry<K, V>>() {
                        private int mIndex = -1;

                        @Override
                        public boolean hasNext() {
                            return mIndex + 1 < size();
                        }

                        @Override
                        public Entry<K, V> next() {
                            int index = ++mIndex;
                            return new SimpleEntry<K, V>(keyAt(index), valueAt(index)) {
                                @Override
                                public V setValue(V value) {
                                    super.setValue(value);
                                    return setValueAt(index, value);
                                }
                            };
                        }

                        @Override
                        public void remove() {
                            // No check that next ran since the last remove here; the library's
                            // iterator throws IllegalStateException in that case.
                            removeAt(mIndex--);
                        }
                    };
                }
            };
        }
    };

    @Override
    public boolean containsValue(Object value) {
        return mView.containsValue(value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        for (Entry<? extends K, ? extends V> e : map.entrySet()) put(e.getKey(), e.getValue());
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return mView.entrySet();
    }

    @Override
    public Set<K> keySet() {
        return mView.keySet();
    }

    @Override
    public Collection<V> values() {
        return mView.values();
    }
}
