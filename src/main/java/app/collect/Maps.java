/*
 * Static helpers and base classes for map views: they size hash tables, run lookups that tolerate
 * rejected keys, iterate values, and provide values, key-set and entry-set views that read and
 * write through a backing map. Values, KeySet and EntrySet send size, emptiness and clearing to
 * the backing map on every call, so they track later changes to it. Their bulk removals first try
 * the inherited AbstractCollection or AbstractSet path. When that throws
 * UnsupportedOperationException, they collect the affected keys and remove them through the map's
 * keySet instead. ImprovedAbstractMap builds its entry set and values view on first request and
 * then reuses them.
 */
package app.collect;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.base.Checks;
import app.base.Equality;

public final class Maps {
   /**
    * Sizes below 3 return expectedSize + 1, so 2 gives 3, and any negative size reaches the
    * checkNonnegative call because it also falls in this branch. From 3 up the size is divided by
    * 0.75 and 1 is added, so 12 gives 16 + 1 = 17, which keeps 12 entries under a 0.75 load
    * factor. At 2^30 and above the result saturates to Integer.MAX_VALUE instead of overflowing
    * the int cast.
    */
   static int newHashCapacity(int expectedSize) {
      if (expectedSize < 3) {
    	  Preconditions.checkNonnegative(expectedSize, "expectedSize");
    	  return expectedSize + 1;
      } else {
         return expectedSize < 1073741824 ? (int)(expectedSize / 0.75F + 1.0F) : Integer.MAX_VALUE;
      }
   }

   /**
    * The key and value go into an ImmutableEntry as given; this method does no null checking of
    * them.
    */
   public static <K, V> Map.Entry<K, V> immutableEntry(K key, V value) {
      return new ImmutableEntry<>(key, value);
   }

   /**
    * A ClassCastException or NullPointerException from a map that rejects the key's type or a null
    * key is reported as "not present", so callers can probe with any Object. The map itself still
    * goes through Checks.checkNotNull first.
    */
   static boolean safeContainsKey(Map<?, ?> map, Object key) {
      Checks.checkNotNull(map);

      try {
         return map.containsKey(key);
      } catch (ClassCastException e) {
         return false;
      } catch (NullPointerException e) {
         return false;
      }
   }


   /**
    * Returns null for a rejected key, so callers cannot tell that case apart from a missing key or
    * a stored null value.
    */
   static <V> V safeGet(Map<?, V> map, Object key) {
      Checks.checkNotNull(map);

      try {
         return map.get(key);
      } catch (ClassCastException e) {
         return null;
      } catch (NullPointerException e) {
         return null;
      }
   }

   /**
    * As with safeGet, null covers three cases: a rejected key, an absent key and a removed null
    * value.
    */
   static <V> V safeRemove(Map<?, V> map, Object key) {
      Checks.checkNotNull(map);

      try {
         return map.remove(key);
      } catch (ClassCastException e) {
         return null;
      } catch (NullPointerException e) {
         return null;
      }
   }

   /**
    * Each entry is turned into its value only when next is called. remove goes to the entry
    * iterator, so it deletes the whole entry from the map.
    */
   static <K, V> Iterator<V> valueIterator(Iterator<Map.Entry<K, V>> entryIterator) {
      return new TransformedIterator<Map.Entry<K, V>, V>(entryIterator) {
         @Override
         V transform(Map.Entry<K, V> entry) {
            return entry.getValue();
         }
      };
   }

   /**
    * A live collection view of a map's values. Each method re-reads the backing map, so changes
    * made through either side show in the other.
    */
   static class Values<K, V> extends AbstractCollection<V> {
      final Map<K, V> map;

	Values(Map<K, V> map) {
         this.map = Checks.checkNotNull(map);
      }

      final Map<K, V> backingMap() {
         return this.map;
      }

      public void clear() {
         this.backingMap().clear();
      }

      public boolean contains(Object o) {
         return this.backingMap().containsValue(o);
      }

      public boolean isEmpty() {
         return this.backingMap().isEmpty();
      }

      public Iterator<V> iterator() {
         return Maps.valueIterator(this.backingMap().entrySet().iterator());
      }

      /**
       * AbstractCollection.remove removes through the entry iterator. If that iterator refuses
       * removal, the fallback finds the first entry whose value Equality.equal matches and deletes
       * its key. Only that one entry goes, even if the value occurs more than once. The map is
       * changed only after the loop ends, so the iterator is never advanced after a modification.
       */
      public boolean remove(Object o) {
         try {
            return super.remove(o);
         } catch (UnsupportedOperationException e) {
            Iterator<Map.Entry<K, V>> iterator = this.backingMap().entrySet().iterator();

            Map.Entry<K, V> entry;
            do {
               if (!iterator.hasNext()) {
                  return false;
               }

               entry = iterator.next();
            } while(!Equality.equal(o, entry.getValue()));

            this.backingMap().remove(entry.getKey());
            return true;
         }
      }

      /**
       * The fallback gathers the keys of every entry whose value is in the collection, then
       * removes them in one keySet call. For example, {a=1, b=2, c=1} with removeAll([1]) removes
       * a and c and returns true.
       */
      public boolean removeAll(Collection<?> collection) {
         try {
            return super.removeAll(Checks.checkNotNull(collection));
         } catch (UnsupportedOperationException e) {
            Set<K> keys = Sets.newHashSet();
            Iterator<Map.Entry<K, V>> iterator = this.backingMap().entrySet().iterator();

            while(iterator.hasNext()) {
               Map.Entry<K, V> entry = iterator.next();
               if (collection.contains(entry.getValue())) {
                  keys.add(entry.getKey());
               }
            }

            return this.backingMap().keySet().removeAll(keys);
         }
      }

      /**
       * The fallback keeps exactly the keys whose values are in the collection. For example, {a=1,
       * b=2} with retainAll([1]) keeps a, drops b and returns true.
       */
      public boolean retainAll(Collection<?> collection) {
         try {
            return super.retainAll(Checks.checkNotNull(collection));
         } catch (UnsupportedOperationException e) {
            Set<K> keys = Sets.newHashSet();
            Iterator<Map.Entry<K, V>> iterator = this.backingMap().entrySet().iterator();

            while(iterator.hasNext()) {
               Map.Entry<K, V> entry = iterator.next();
               if (collection.contains(entry.getValue())) {
                  keys.add(entry.getKey());
               }
            }

            return this.backingMap().keySet().retainAll(keys);
         }
      }

      public int size() {
         return this.backingMap().size();
      }
   }

   /**
    * A set view of a map's keys. contains, size and isEmpty ask the map, and iteration uses the
    * map's own keySet iterator, so iterator removal follows that key set's rules. Bulk removal
    * comes from ImprovedAbstractSet.
    */
   static class KeySet<K, V> extends Sets.ImprovedAbstractSet<K> {
      final Map<K, V> map;

      KeySet(Map<K, V> map) {
         this.map = Checks.checkNotNull(map);
      }

      Map<K, V> backingMap() {
         return this.map;
      }

      public boolean contains(Object o) {
         return this.backingMap().containsKey(o);
      }

      public Iterator<K> iterator() {
         return this.backingMap().keySet().iterator();
      }

      public boolean isEmpty() {
         return this.backingMap().isEmpty();
      }

      public int size() {
         return this.backingMap().size();
      }
   }

   /**
    * Subclasses only supply createEntrySet. The entry set and values view are created on the first
    * call to entrySet or values and cached. The cache fields are transient, so after
    * deserialization both are rebuilt on demand.
    */
   abstract static class ImprovedAbstractMap<K, V> extends AbstractMap<K, V> {
      private transient Set<Map.Entry<K, V>> entrySetCache;
      private transient Collection<V> valuesCache;

      ImprovedAbstractMap() {
      }

      abstract Set<Map.Entry<K, V>> createEntrySet();

      /**
       * The default values view is a Values wrapper over this map; subclasses can override it to
       * return their own view.
       */
      Collection<V> createValues() {
         return new Values<K, V>(this);
      }

      public Set<Map.Entry<K, V>> entrySet() {
         Set<Map.Entry<K, V>> result = this.entrySetCache;
         if (result == null) {
            result = this.createEntrySet();
            this.entrySetCache = result;
         }

         return result;
      }

      public Collection<V> values() {
         Collection<V> result = this.valuesCache;
         if (result == null) {
            result = this.createValues();
            this.valuesCache = result;
         }

         return result;
      }
   }

   /**
    * Subclasses must supply backingMap, contains and an iterator, since AbstractSet leaves
    * iterator abstract. Size, emptiness and clear go straight to the map.
    */
   abstract static class EntrySet<K, V> extends Sets.ImprovedAbstractSet<Map.Entry<K, V>> {
      EntrySet() {
      }

      abstract Map<K, V> backingMap();

      public void clear() {
         this.backingMap().clear();
      }

      public abstract boolean contains(Object o);

      public boolean isEmpty() {
         return this.backingMap().isEmpty();
      }

      /**
       * If the inherited path throws UnsupportedOperationException, each element of the argument
       * is removed through this set's remove, one at a time.
       */
      public boolean removeAll(Collection<?> collection) {
         try {
            return super.removeAll(Checks.checkNotNull(collection));
         } catch (UnsupportedOperationException e) {
            return Sets.removeAllFromIterator(this, collection.iterator());
         }
      }

      /**
       * The fallback keeps the keys of those argument elements that are entries contained in this
       * set. For example, with {a=1, b=2}, retainAll([a=1, b=3]) keeps key a, since b=3 is not
       * contained, and removes b.
       */
      public boolean retainAll(Collection<?> collection) {
         try {
            return super.retainAll(Checks.checkNotNull(collection));
         } catch (UnsupportedOperationException e) {
            // The argument's size is an upper bound on the keys collected, so the set is sized
            // from it.
            Set<Object> keys = Sets.newHashSetWithExpectedSize(collection.size());
            Iterator<?> iterator = collection.iterator();

            while(iterator.hasNext()) {
               Object o = iterator.next();
               if (this.contains(o) && o instanceof Map.Entry) {
                  keys.add(((Map.Entry<?, ?>) o).getKey());
               }
            }

            return this.backingMap().keySet().retainAll(keys);
         }
      }

      public int size() {
         return this.backingMap().size();
      }
   }
}
