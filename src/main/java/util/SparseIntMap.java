package util;

/**
 * SparseIntMap maps integers to Objects. Unlike a normal array of Objects,
 * there can be gaps in the indices.
 *
 * <p>
 * Note that this container keeps its mappings in an array data structure, using
 * a binary search to find keys.
 * </p>
 *
 * <p>
 * It is possible to iterate over the items in this container using
 * {@link #keyAt(int)} <strong>with ascending values</strong> of the index and
 * {@link #valueAt(int)} <strong>with ascending values</strong> of the index.
 * </p>
 *
 * <p>
 * <code>SparseIntMap</code> does not implement {@link java.util.Map}.
 * </p>
 * 
 * @param <E>
 *            the type of the object that will be used in the map
 */
public class SparseIntMap<E> implements Cloneable {

	/**
	 * Keys in [0, size) stay strictly ascending. A deleted entry keeps its key and holds
	 * deletedMarker as its value until gc() packs it out.
	 */
	private int[] keys;
	private Object[] values;
	private int size;
	private boolean needsGc = false;

	/**
	 * Creates a new SparseIntMap containing no mappings.
	 */
	public SparseIntMap() {
		this(10);
	}

	/**
	 * Creates a new SparseIntMap containing no mappings that will not require
	 * any additional memory allocation to store the specified number of
	 * mappings. If you supply an initial capacity of 0, the sparse array will
	 * be initialized with a light-weight representation not requiring any
	 * additional array allocations.
	 */
	public SparseIntMap(int initialCapacity) {
		if (initialCapacity == 0) {
			keys = ArrayHelpers.EMPTY_INTS;
			values = ArrayHelpers.EMPTY_OBJECTS;
		} else {
			// The requested capacity goes through ArrayHelpers.idealArraySize. An argument of 0 instead
			// shares the empty arrays, so the first put must grow them.
			initialCapacity = ArrayHelpers.idealArraySize(initialCapacity);
			keys = new int[initialCapacity];
			values = new Object[initialCapacity];
		}
	}

	// Used to indicate that an item in the keys list is not used.
	// This may be relaced with an item when a value is added.
	private static final Object deletedMarker = new Object();

	/**
	 * Stable compaction: live entries keep their relative order, so keys stay sorted. For example,
	 * values [a, marker, b] become [a, b, null] with size 2.
	 */
	private void gc() {
		// don't shrink the list, just pack in the contents.
		int n = size;
		int[] k = keys;
		Object[] v = values;
		int o = 0;
		for (int i = 0; i < n; i++) {
			Object val = v[i];
			if (val == deletedMarker)
				continue;
			if (i != o) {
				k[o] = k[i];
				v[o] = val;
				// Vacated slots are nulled so they do not keep removed values reachable.
				v[i] = null;
			}
			o++;
		}
		needsGc = false;
		size = o;
	}

	/**
	 * Adds a mapping from the specified key to the specified value, replacing
	 * the previous mapping from the specified key if there was one.
	 */
	public void put(int key, E value) {
		int n = size;
		// Fast path: a key above the last stored key can be appended without a search and the
		// order still holds. The last slot's key counts even when it is deleted.
		if ((n == 0) || (key > keys[n - 1])) {
			// Compact only when full. Packing first may free room and avoid growing.
			if (needsGc && n >= keys.length) {
				gc();
			}

			n = size;
			if (n >= keys.length) {
				int m = ArrayHelpers.idealArraySize(n + 1);
				int[] newk = new int[m];
				Object[] newv = new Object[m];
				int[] k = keys;
				// Both arrays grow together, so keys[i] and values[i] stay paired.
				System.arraycopy(k, 0, newk, 0, k.length);
				Object[] v = values;
				System.arraycopy(v, 0, newv, 0, v.length);
				keys = newk;
				values = newv;
			}
			keys[n] = key;
			values[n] = value;
			n++;
			size = n;
			return;
		}

		insert(key, value);
	}

	/**
	 * Clears out all the mappings, setting each to null.
	 */
	public void clear() {
		int n = size;
		Object[] v = values;
		// Keys are left as they are. With size 0 they are never read.
		for (int i = 0; i < n; i++) {
			v[i] = null;
		}
		size = 0;
		needsGc = false;
	}

	/**
	 * Creates and returns a copy of this SparseIntMap. Note that elements in
	 * the cloned object will not be duplicated, so depending on the nature of
	 * the objects contained in this instance, the original and the clone may be
	 * very tightly coupled.
	 */
	public SparseIntMap<E> clone() {
		try {
			@SuppressWarnings("unchecked")
			SparseIntMap<E> clone = (SparseIntMap<E>) super.clone();
			// The arrays are copied, so structural changes to either map do not affect the other.
			// The stored values themselves are shared.
			clone.keys = keys.clone();
			clone.values = values.clone();
			return clone;
		} catch (CloneNotSupportedException cnse) {
			throw new AssertionError(cnse);
		}
	}

	/**
	 * @return the value that maps from the specified key, or null if no
	 *         mapping.
	 */
	public E get(int key) {
		return getOrDefault(key, null);
	}

	/**
	 * Gets the value that maps from the specified key, or returns the default
	 * value if no mapping exists.
	 */
	@SuppressWarnings("unchecked")
	public E getOrDefault(int key, E defaultValue) {
		E value = null;
		int i = ArrayHelpers.search(keys, size, key);
		if (i >= 0) {
			Object[] v = values;
			// A deleted slot counts as no mapping, so the default is returned.
			if (v[i] != deletedMarker)
				value = (E) v[i];
			else
				value = defaultValue;
		} else {
			value = defaultValue;
		}
		return value;
	}

	/**
	 * Returns the index for which {@link #valueAt} would return the specified
	 * key, or a negative number if no keys map to the specified value.
	 * Beware that this is a linear search, unlike lookups by key, and that
	 * multiple keys can map to the same value and this will find only one of
	 * them.
	 * Note also that unlike most collections' {@code indexOf} methods, this
	 * method compares values using {@code ==} rather than {@code equals}.
	 */
	public int indexOfValue(E value) {
		// Compacting first makes the returned index agree with keyAt and valueAt.
		if (needsGc) {
			gc();
		}
		int i;
		for (i = 0; i < size; i++) {
			// Identity comparison. A stored null matches a null argument, and the lowest matching
			// index wins.
			if (values[i] == value)
				break;
		}
		if (i >= size)
			return -1;
		else
			return i;
	}

	/**
	 * Given an index in the range <code>0...size()-1</code>, returns the key
	 * from the indexed mapping.
	 */
	public int keyAt(int index) {
		// Compaction makes index positions count live mappings only.
		if (needsGc) {
			gc();
		}
		return keys[index];
	}

	/**
	 * Maps the specified key to the specified value at its sorted position,
	 * replacing any existing mapping for that key.
	 */
	public void insert(int key, E value) {
		int index = ArrayHelpers.search(keys, size, key);
		// An exact key match overwrites the value, and this also revives a deleted slot.
		if (index >= 0) {
			values[index] = value;
			return;
		}
		index = ~index;
		// The insertion point holds a deleted entry whose key is above the new one, so reusing the
		// slot keeps the order without shifting.
		if (index < size && values[index] == deletedMarker) {
			keys[index] = key;
			values[index] = value;
			return;
		}
		if (needsGc && size >= keys.length) {
			gc(); // this invalidates index
			// Recomputed because compaction moved the entries.
			index = ~ArrayHelpers.search(keys, size, key);
		}
		int n = size;
		if (n >= keys.length) {
			int m = ArrayHelpers.idealArraySize(n + 1);
			int[] newk = new int[m];
			Object[] newv = new Object[m];
			int[] k = keys;
			System.arraycopy(k, 0, newk, 0, k.length);
			Object[] v = values;
			System.arraycopy(v, 0, newv, 0, v.length);
			keys = newk;
			values = newv;
		}
		if (size - index != 0) {
			int[] k = keys;
			// Overlapping arraycopy shifts the tail right by one. For example, inserting 7 into
			// [2, 5, 9] gives index 2 and moves 9 to slot 3.
			System.arraycopy(k, index, k, index + 1, size - index);
			Object[] v = values;
			System.arraycopy(v, index, v, index + 1, size - index);
		}
		keys[index] = key;
		values[index] = value;
		size++;
	}

	/**
	 * Returns the number of key-value mappings that this SparseIntMap
	 * currently stores.
	 */
	public int size() {
		// Compacting here keeps deleted entries out of the count.
		if (needsGc) {
			gc();
		}
		return size;
	}

	/**
	 * Given an index in the range <code>0...size()-1</code>, returns the value
	 * from the indexed mapping.
	 */
	@SuppressWarnings("unchecked")
	public E valueAt(int index) {
		if (needsGc) {
			gc();
		}
		return (E) values[index];
	}

	/**
	 * Returns a string representation of this SparseIntMap. The string
	 * representation consists of mappings of key to value, enclosed by braces
	 * and separated by commas.
	 */
	public String toString() {
		// size() compacts first, so the loop below can read the size field directly.
		if (size() <= 0) {
			return "{}";
		}
		StringBuilder sb = new StringBuilder(size * 28);
		sb.append('{');
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			int key = keyAt(i);
			sb.append(key);
			sb.append('=');
			E value = valueAt(i);
			// Printing a self-reference as text avoids endless recursion through toString.
			if (value != this) {
				sb.append(value);
			} else {
				sb.append("(this Map)");
			}
		}
		sb.append('}');
		return sb.toString();
	}
}
