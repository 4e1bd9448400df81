/*
 * Checks that SparseIntMap keeps its keys in ascending order whatever order they are put in, and
 * that putting an existing key replaces its value without growing the size. It also checks that a
 * clone keeps its entries after the source is cleared and refilled.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SparseIntMapTest {

	@Test
	public void keepsKeysSortedWhateverTheOrderOfPuts() {
		SparseIntMap<String> map = new SparseIntMap<>(0);
		for (int k : new int[] { 9, 2, 40, 5, 7, 1, 30, 12, 3, 8, 50, 4 }) {
			map.put(k, "v" + k);
		}
		map.put(5, "five");
		assertEquals(12, map.size());
		int last = Integer.MIN_VALUE;
		for (int i = 0; i < map.size(); i++) {
			int key = map.keyAt(i);
			assertEquals(true, key > last);
			assertEquals(key == 5 ? "five" : "v" + key, map.valueAt(i));
			last = key;
		}
		assertEquals("v40", map.get(40));
		assertNull(map.get(6));
		assertEquals("x", map.getOrDefault(6, "x"));
		// The sorted keys start 1, 2, 3, so the value for key 3 sits at index 2.
		assertEquals(2, map.indexOfValue(map.get(3)));
	}

	@Test
	public void cloneAndClearLeaveTheOtherMapAlone() {
		SparseIntMap<String> map = new SparseIntMap<>();
		map.put(3, "a");
		map.put(1, "b");
		SparseIntMap<String> copy = map.clone();
		map.clear();
		map.put(2, "c");
		assertEquals("{2=c}", map.toString());
		assertEquals("{1=b, 3=a}", copy.toString());
	}
}
