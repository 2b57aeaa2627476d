/*
 * Both overrides act on the head of the deque, so offer pushes and remove pops like a stack.
 */
package unnamed;

import com.nostra13.universalimageloader.core.assist.deque.LinkedBlockingDeque;

/**
 * Last In First Out
 */
public class LifoDeque<T> extends LinkedBlockingDeque<T> {
    private static final long serialVersionUID = -4114786347960826192L;

    @Override
    public boolean offer(T e) {
        return super.offerFirst(e);
    }

    @Override
    public T remove() {
        return super.removeFirst();
    }

}
