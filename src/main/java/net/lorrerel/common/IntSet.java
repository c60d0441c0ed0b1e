package net.lorrerel.common;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;

/**
 * A compact, efficient set of int primitives.
 */
public class IntSet extends AbstractSet<Integer> {

    /**
     * Elements are kept sorted in [0, count), the only range the binary searches cover. Every slot
     * from count onward holds Integer.MAX_VALUE.
     */
    private int[] ints;
    private int count = 0;

    public IntSet() {
        this(50);
    }

    /**
     * Creates a new set with the given initial size.
     * The set is able to hold more ints than the given
     * size, but an additional new array will need to be
     * allocated if the original array is full. When that
     * happens, the new array's size will be oldsize + 50.
     * @param initialSize The initial size.
     */
    public IntSet(int initialSize) {
        if (initialSize < 0) {
            throw new IllegalArgumentException("Invalid initial size: " + initialSize);
        }

        ints = new int[initialSize];
        Arrays.fill(ints, 0, initialSize, Integer.MAX_VALUE);
    }


    /**
     * Creates a new set initially containing the ints
     * in the given array.
     * @param ints The ints to add.
     */
    public IntSet(int[] ints) {
        // The array length is only the initial capacity; duplicates in the array are stored once.
        this(ints.length);
        addAll(ints);
    }


    public boolean add(Integer o) {
        return add((int) o);
    }


    /**
     * Adds new integer to the given set. If the integer is already
     * in the set, no action is taken and <code>false</code> returned
     * (per the java.util.Set specification). Otherwise, the element
     * is added to the set and the set grows one integer.
     * @param newInt The new element to add.
     * @return True if the set changed as a result of the operation. I.e.,
     *  if the integer was not already in the set, true is returned.
     */
    public boolean add(int newInt) {
        // Grows by a fixed 50 slots. For example, a full 50-slot array becomes 100 slots, and an
        // initial size of 0 becomes 50 on the first add.
        if (ints == null || count == ints.length) {
            // We'll replace the current int array if we are out of room.
            int[] newInts = new int[count + 50];
            if (ints != null) {
                System.arraycopy(ints, 0, newInts, 0, count);
            }
            Arrays.fill(newInts, count, newInts.length, Integer.MAX_VALUE);

            ints = newInts;
        }

        // insert at the correct location
        int index = Arrays.binarySearch(ints, 0, count, newInt);
        if (index < 0) {
            index = -index - 1; // mathematically: (- (search result) - 1)
            // Shift the tail right by one. The slot at count is always filler at this point, so no
            // element is lost.
            System.arraycopy(ints, index, ints, index + 1, count - index); // make room
            ints[index] = newInt; // set the element
            count++; // increase size

            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds all the given integers to the set. Any integers
     * currently in the set remain. Any new integers are
     * added and the set grows if necessary.
     * @param list The numbers to add. If this is null, an exception
     * is raised.
     * @return True if the target set was modified. False
     *  means either all of the integers were already in the target
     *  set, or the given list was empty.
     */
    public boolean addAll(int[] list) {
        boolean hasChanged = false;

        for (int item : list) {
            hasChanged |= add(item);
        }

        return hasChanged;
    }

    public boolean remove(Object o) {
        return remove(((Integer) o).intValue());
    }

    /**
     * Removes the specified number from the set. If the number is
     * not in the set, no action is taken and <code>false</code> is
     * returned.
     * @param value The number to remove.
     * @return True if the set changed its state as a result of this
     * operation.
     */
    public boolean remove(int value) {
        int index = Arrays.binarySearch(ints, 0, count, value);

        if (index >= 0 && index < count) {
            // If we found the item, then remove it from the set.
            // do this removal by copying all elements down one index
            // to finally overwrite the specified element.
            System.arraycopy(ints, index + 1, ints, index, count - index - 1);
            // Refill the freed last slot so the array stays sorted.
            ints[count - 1] = Integer.MAX_VALUE;
            count--;

            return true;
        }

        return false;
    }

    /**
     * Clears all the integer numbers in this set.
     */
    public void clear() {
        // Reset the used slots to the Integer.MAX_VALUE filler.
        Arrays.fill(ints, 0, count, Integer.MAX_VALUE);
        count = 0;
    }


    public int size() {
        return count;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public boolean contains(Object o) {
        return contains(((Integer) o).intValue());
    }

    public boolean contains(int value) {
        int index = Arrays.binarySearch(ints, 0, count, value);

        return (index >= 0 && index < count);
    }

    public Iterator<Integer> iterator() {
        return new Iterator<Integer>() {
            private int i = 0;

            public boolean hasNext() {
                return i < count;
            }

            public Integer next() {
                // No concurrent-modification check; changing the set directly during iteration
                // changes what is returned.
                Integer value = ints[i];
                i++;
                return value;
            }

            public void remove() {
                // ints[i - 1] is the element last returned by next().
                IntSet.this.remove(ints[i - 1]);
                // do not increment; a remove effectively moves the
                // elements in front of it back, so incrementing
                // us when we've removed would skip the element
                // that was bumped back after we removed.
                i--;
            }
        };
    }

    /**
     * Summing the values matches the java.util.Set contract, because Integer.hashCode is the value
     * itself. This keeps the hash equal to that of any equal Set<Integer>.
     */
    public int hashCode() {
        int h = 0;
        for (int i = 0; i < count; i++) {
            h += ints[i];
        }
        return h;
    }

    public int[] toIntArray() {
        int[] intArray = new int[count];
        System.arraycopy(ints, 0, intArray, 0, count);
        return intArray;
    }
}
