package util;

/**
 * Array helpers for SparseIntMap: shared empty arrays, growth sizes and the binary search over
 * the sorted key range.
 */
final class ArrayHelpers {

	static final int[] EMPTY_INTS = new int[0];
	static final Object[] EMPTY_OBJECTS = new Object[0];

	/** A capacity of at least need, rounded up so that repeated growth stays cheap. */
	static int idealArraySize(int need) {
		int bytes = need * 4;
		for (int i = 4; i < 32; i++) {
			if (bytes <= (1 << i) - 12) {
				return ((1 << i) - 12) / 4;
			}
		}
		return need;
	}

	/** Index of key in keys[0, size), or the bitwise complement of its insertion point. */
	static int search(int[] keys, int size, int key) {
		int lo = 0;
		int hi = size - 1;
		while (lo <= hi) {
			int mid = (lo + hi) >>> 1;
			int v = keys[mid];
			if (v < key) {
				lo = mid + 1;
			} else if (v > key) {
				hi = mid - 1;
			} else {
				return mid;
			}
		}
		return ~lo;
	}
}
