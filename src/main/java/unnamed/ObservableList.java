package unnamed;

import androidx.annotation.NonNull;

import unnamed.FilterableArrayMap.ValueConsumer;

import java.util.Collection;

/**
 * A ConsumableList whose items a lambda can visit: a lambda passed to forEach would match
 * ArrayList.forEach as well.
 */
public class ObservableList<T> extends ConsumableList<T> {

    public ObservableList() {
    }

    public ObservableList(@NonNull Collection<? extends T> collection) {
        super(collection);
    }

    public void forEachItem(@NonNull ValueConsumer<T> consumer) {
        forEach(consumer);
    }
}
