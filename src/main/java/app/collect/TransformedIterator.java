/*
 * Wraps an iterator and applies transform to each element on next. hasNext and remove go straight
 * to the backing iterator, so remove deletes the underlying source element.
 */
package app.collect;

import java.util.Iterator;

import app.base.Checks;

abstract class TransformedIterator<F, T> implements Iterator<T> {
	final Iterator<? extends F> backingIterator;

	TransformedIterator(Iterator<? extends F> backingIterator) {
		this.backingIterator = Checks.checkNotNull(backingIterator);
	}

	abstract T transform(F from);

	public final boolean hasNext() {
		return this.backingIterator.hasNext();
	}

	public final T next() {
		return this.transform(this.backingIterator.next());
	}

	public final void remove() {
		this.backingIterator.remove();
	}
}
