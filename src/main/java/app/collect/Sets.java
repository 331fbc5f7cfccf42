/*
 * Creates hash sets and implements bulk removal for set views. newHashSetWithExpectedSize takes
 * its capacity from Maps.newHashCapacity, so 12 expected gives 17. removeAllImpl decides which
 * side to walk, and ImprovedAbstractSet routes removeAll through it.
 */
package app.collect;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.base.Checks;

public final class Sets {
	public static <E> HashSet<E> newHashSet() {
		return new HashSet<E>();
	}

	public static <E> HashSet<E> newHashSetWithExpectedSize(int expectedSize) {
		return new HashSet<E>(Maps.newHashCapacity(expectedSize));
	}

	static boolean removeAllImpl(Set<?> set, Collection<?> collection) {
		Checks.checkNotNull(collection);
		// A multiset is reduced to its element set, so both the size comparison and the walk below
		// use its distinct elements.
		if (collection instanceof Multiset) {
			collection = ((Multiset<?>) collection).elementSet();
		}
		// A larger set is handled by walking this set; otherwise the collection is walked.
		if (collection instanceof Set && collection.size() > set.size()) {
			return Iterators.removeAll(set.iterator(), collection);
		} else {
			return removeAllFromIterator(set, collection.iterator());
		}
	}

	/**
	 * The |= keeps looping after the first success so every element is tried. The result is true
	 * if any single remove changed the set.
	 */
	static boolean removeAllFromIterator(Set<?> set, Iterator<?> iterator) {
		boolean changed = false;
		while (iterator.hasNext()) {
			changed |= set.remove(iterator.next());
		}
		return changed;
	}

	abstract static class ImprovedAbstractSet<E> extends AbstractSet<E> {
		ImprovedAbstractSet() {
		}

		public boolean removeAll(Collection<?> collection) {
			return removeAllImpl(this, collection);
		}

		public boolean retainAll(Collection<?> collection) {
			return super.retainAll(Checks.checkNotNull(collection));
		}
	}
}
