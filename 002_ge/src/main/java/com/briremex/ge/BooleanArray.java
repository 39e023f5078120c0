/*
 * Keeps a boolean array together with a count of used slots, so elements can be appended,
 * inserted, overwritten and removed while the capacity grows on demand.
 */
package com.briremex.ge;

/**
 * Implements a growable array of booleans.
 *
 **/

public class BooleanArray {

    /**
     * Number of elements in use; slots from count up to array.length are spare capacity and may
     * hold leftover values.
     */
    int count = 0;
    boolean[] array = new boolean[0];
    
    public BooleanArray() {
    } // BooleanArray()
    
    public BooleanArray(int minCapacity) {
        ensureCapacity(minCapacity);
    } // BooleanArray(capacity)

    public int size() {
        return count;
    } // size()
    
    /**
     * Grows to exactly minCapacity with no extra headroom, so every add that exceeds the capacity
     * copies the whole array.
     */
    public void ensureCapacity(int minCapacity) {
        if (array.length < minCapacity) {
            boolean[] newArray = new boolean[minCapacity];
            System.arraycopy(array, 0, newArray, 0, array.length);
            for (int k = array.length; k < minCapacity; k++)
                newArray[k] = false;
            array = newArray;
        }
    } // ensureCapacity(minCapacity)
    
    public void trimToSize() {
        if (array.length > count) {
            boolean[] newArray = new boolean[count];
            System.arraycopy(array, 0, newArray, 0, count);
            array = newArray;
        }
    } // trimToSize()
    
    public boolean get(int index) {
        if (index < 0 || index >= count) throw new IndexOutOfBoundsException();
        return array[index];
    }
    
    /**
     * Adds an element to the end.
     **/
    public void add(boolean element) {
        ensureCapacity(count+1);
        array[count++] = element;
    }
    
    /**
     * Adds new BooleanArray to end of this one.
     **/
    public void add(BooleanArray booleanArray) {
        // The size is read before the loop, so adding an array to itself appends exactly its
        // original elements once.
        int booleanArraySize = booleanArray.size();
        ensureCapacity(count + booleanArraySize);
        for (int k = 0; k < booleanArraySize; k++)
	  array[count++] = booleanArray.get(k);
    }
    
    /**
     * Adds an element at the specified index. The array grows by one.
     **/
    public void add(int index, boolean element) {
        // Out-of-range indexes are clamped instead of thrown; with count 2, add(-3, x) inserts at
        // the front and add(99, x) appends.
        if (index < 0) index = 0;
        if (index > count) index = count;
        ensureCapacity(count+1);
        // Shifting from the end downward moves each element before its slot is overwritten.
        for (int i = count; i > index; i--)
            array[i] = array[i-1];
        array[index] = element;
        count++;
    }
    
    public void set(int index, boolean element) {
        if (index < 0) throw new IndexOutOfBoundsException();
        // Writing past the end grows the array; with count 2, set(5, true) sets slots 2 to 4 to
        // false and count becomes 6.
        if (index >= count) {
            ensureCapacity(index + 1);
            // This reset is needed because clear() and remove() leave old values in the spare
            // slots.
            for (int k = count; k < index; k++)
                array[k] = false;
            count = index + 1;
        }
        array[index] = element;
    }
    
    public void remove(int index) {
        if (index < 0 || index >= count)
	  throw new IndexOutOfBoundsException();
        for (int i = index; i < count-1; i++)
            array[i] = array[i+1];
        count--;
    }
    
    public boolean isEmpty() {
        return count == 0;
    }
    
    /**
     * Makes the array be 0 length without getting rid of its allocated memory
     * (capacity).
     **/
    public void clear() {
        // The stored values stay in place; add and set overwrite them before they count as
        // elements again.
        count = 0;
    }
    
} // BooleanArray
