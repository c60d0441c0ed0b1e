/*
 * Exercises IntSet as a sorted Set of ints: growth, ordered iteration, the Integer.MAX_VALUE edge,
 * removal through the iterator, and equality and hash codes that match a HashSet.
 */
package net.lorrerel.common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import org.junit.jupiter.api.Test;

class IntSetTest {

    @Test
    void iteratesSortedAndGrows() {
        // The argument adds no element, since 0 is not in the expected list, and the set has to
        // grow to hold all 60 values.
        IntSet set = new IntSet(0);
        List<Integer> expected = new ArrayList<>();
        for (int i = 119; i >= -60; i -= 3) {
            set.add(i);
            expected.add(0, i);
        }
        // The loop adds every value from -58 to 119 that is 2 more than a multiple of 3; -1 = 119
        // - 40*3 is one of them, so add reports a duplicate.
        assertFalse(set.add(-1));
        assertEquals(expected, new ArrayList<>(set));
    }

    @Test
    void maxValue() {
        IntSet set = new IntSet(new int[] {3, 1});
        assertFalse(set.contains(Integer.MAX_VALUE));
        assertTrue(set.add(Integer.MAX_VALUE));
        assertTrue(set.contains(Integer.MAX_VALUE));
        assertFalse(set.add(Integer.MAX_VALUE));
        assertTrue(set.remove(Integer.MAX_VALUE));
        assertFalse(set.remove(Integer.MAX_VALUE));
        assertArrayEquals(new int[] {1, 3}, set.toIntArray());
    }

    @Test
    void iteratorRemove() {
        IntSet set = new IntSet(new int[] {1, 2, 4, 5, 6});
        for (Iterator<Integer> it = set.iterator(); it.hasNext();) {
            if (it.next() % 2 == 0) {
                it.remove();
            }
        }
        assertArrayEquals(new int[] {1, 5}, set.toIntArray());
    }

    @Test
    void equalsAndHashCodeMatchHashSet() {
        int[] values = {-7, 0, 42, Integer.MAX_VALUE};
        Set<Integer> hashSet = new HashSet<>();
        for (int v : values) {
            hashSet.add(v);
        }
        IntSet set = new IntSet(values);
        assertEquals(hashSet, set);
        assertEquals(set, hashSet);
        // A set's hash code is the sum of its elements' hashes: -7 + 0 + 42 + MAX_VALUE wraps
        // around to -2147483614.
        assertEquals(hashSet.hashCode(), set.hashCode());
        set.remove(0);
        assertNotEquals(hashSet, set);
    }
}
