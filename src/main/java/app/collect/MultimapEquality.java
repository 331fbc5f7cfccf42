/*
 * Two multimaps are equal when they are the same object, or when both are Multimaps with equal
 * asMap views.
 */
package app.collect;

public final class MultimapEquality {
	static boolean equalsMultimap(Multimap<?, ?> multimap, Object object) {
		if (object == multimap) {
			return true;
		} else if (object instanceof Multimap) {
			Multimap<?, ?> other = (Multimap<?, ?>) object;
			return multimap.asMap().equals(other.asMap());
		} else {
			return false;
		}
	}
}
