/*
 * Wraps a string iterable and converts each element lazily into a TransferStats with
 * TransferClient.toTransferStats as next is called.
 */
package unnamed;

import java.util.Iterator;

class ConvertingIterator implements Iterator<TransferStats>, Iterable<TransferStats> {

	private final Iterator<String> delegate;

	public ConvertingIterator(Iterable<String> iterable) {
		delegate = iterable.iterator();
	}

	@Override
	public TransferStats next() {
		return TransferClient.toTransferStats(delegate.next());
	}

	@Override
	public boolean hasNext() {
		return delegate.hasNext();
	}

	@Override
	public void remove() {
		delegate.remove();
	}

	@Override
	public Iterator<TransferStats> iterator() {
		// Returns itself, so the object can drive one for-each loop; a second loop continues from
		// the already advanced underlying iterator.
		return this;
	}

}
