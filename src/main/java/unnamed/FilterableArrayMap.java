/*
 * Extends ArrayMap with callback helpers: a filter that copies the matching entries into a new
 * map, and visitors that return this so calls can be chained. The index-based visitors walk the
 * map's internal order; the ByKey variants walk keySet and look each value up again.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

public class FilterableArrayMap<K, V> extends ArrayMap<K, V> {
    public interface ValueConsumer<T> {
        void accept(T value);
    }
    public interface ValueMapper<T, R> {
        R apply(T t);
    }
    public interface EntryConsumer<T, U> {
        void accept(T t, U u);
    }

    public void reset() {

    }


    public FilterableArrayMap() {

    }

    public FilterableArrayMap(ArrayMap<K, V> map) {
        super(map);
    }


    /**
     * The source map is left unchanged; a filter that returns a null Boolean throws when it is
     * unboxed.
     */
    public FilterableArrayMap<K, V> filter(@NonNull ValueMapper<V, Boolean> filter) {
        FilterableArrayMap<K, V> result = new FilterableArrayMap<>();
        for (int i = 0; i < size(); ++i) {
            V value = valueAt(i);
            if (filter.apply(value)) {
                result.put(keyAt(i), value);
            }
        }
        return result;
    }

    /**
     * size() is read on every pass, so a consumer that adds or removes entries changes which
     * indices are visited.
     */
    public FilterableArrayMap<K, V> forEachEntry(@NonNull EntryConsumer<K, V> consumer) {
        for (int i = 0; i < size(); ++i) {
            consumer.accept(keyAt(i), valueAt(i));
        }
        return this;
    }

    public FilterableArrayMap<K, V> forEachValue(@NonNull ValueConsumer<V> consumer) {
        for (int i = 0; i < size(); ++i) {
            consumer.accept(valueAt(i));
        }
        return this;
    }


    /**
     * Each key costs a second lookup through get, unlike the index-based forEachEntry.
     */
    public FilterableArrayMap<K, V> forEachEntryByKey(@NonNull EntryConsumer<K, V> consumer) {
        for (K key : keySet()) {
            consumer.accept(key, get(key));
        }
        return this;
    }


    public FilterableArrayMap<K, V> forEachValueByKey(@NonNull ValueConsumer<V> consumer) {
        for (K key : keySet()) {
            consumer.accept(get(key));
        }
        return this;
    }

    public FilterableArrayMap(int capacity) {
        super(capacity);
    }
}
