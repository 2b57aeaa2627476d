/*
 * ArrayList with callback-style helpers that pass each item or the live iterator to a
 * ValueConsumer, plus a chaining variant and a sort that skips trivial lists.
 */
package unnamed;

import androidx.annotation.NonNull;

import unnamed.FilterableArrayMap.ValueConsumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class ConsumableList<T> extends ArrayList<T> {

    public ConsumableList(int capacity) {
        super(capacity);
    }

    public ConsumableList() {
    }

    public ConsumableList(@NonNull Collection<? extends T> collection) {
        super(collection);
    }

    public void forEach(@NonNull ValueConsumer<T> consumer) {
        for (@NonNull T item: this){
            consumer.accept(item);
        }
    }

    /**
     * The same iterator is handed over on every pass and the loop never advances it, so the
     * consumer must call next() each time or the loop does not end.
     */
    public void forEachIterator(@NonNull ValueConsumer<Iterator<T>> consumer) {
        for (Iterator<T> iterator = this.iterator(); iterator.hasNext(); ) {
            consumer.accept(iterator);
        }
    }

    public ConsumableList<T> peekEach(@NonNull ValueConsumer<T> consumer) {
        forEach(consumer);
        return this;
    }

    public void sortIfNeeded(@NonNull Comparator<T> comparator) {
        if (size() <= 1) {
            return;
        }
        Collections.sort(this, comparator);
    }
}
