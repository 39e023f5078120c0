/*
 * Growable list of primitive ints: the first count elements are valid, and array may hold extra
 * capacity beyond them. Growth allocates exactly the size requested, so each single add past
 * capacity copies the whole array.
 */
package com.briremex.ge;

/**
 * Class for dynamically stretchable array of ints.
 */
public class IntArray {
/** The number of elements in the array. */
   int count = 0;
   int[] array = new int[0];
   
   public IntArray() {}
   public IntArray(int minCapacity) {
      ensureCapacity(minCapacity);
   }
   public int size(){
      return count;
   }
   public void ensureCapacity (int minCapacity) {
      if (array.length < minCapacity) {
         int[] newArray = new int[minCapacity];
         System.arraycopy(array, 0, newArray, 0, array.length);
         for (int k=array.length; k<minCapacity; k++)
            newArray[k] = 0;
         array = newArray;
      }
   }
   public void trimToSize() {
      if (array.length > count) {
         int[] newArray = new int[count];
         System.arraycopy(array, 0, newArray, 0, count);
         array = newArray;
      }
   }
   public int get (int index) {
      if (index < 0 || index >= count) throw new IndexOutOfBoundsException();
      return array[index];
   }
   public void add (int element) {
         ensureCapacity (count + 1);
         array[count++] = element;
   }
   public void add (IntArray intArray) {
      int intArraySize = intArray.size();
      ensureCapacity(count + intArraySize);
      for (int k = 0; k < intArraySize; k++)
         array[count++] = intArray.get(k);
   }
   /**
    * Out-of-range indices are clamped. With count 4, add(-3, x) inserts at 0 and add(10, x)
    * appends at 4; later elements shift right.
    */
   public void add (int index, int element) {
      if (index < 0) index = 0;
      if (index > count) index = count;
      ensureCapacity (count + 1);
      for (int i = count; i > index; i--)
         array[i] = array[i-1];
      array[index] = element;
      count += 1;
   }
   public void set(int index, int element) {
      if (index < 0) throw new IndexOutOfBoundsException();
      // Setting past the end grows the list and zero-fills the gap. With count 2, set(5, 7) makes
      // indices 2 to 4 zero and count 6.
      if (index >= count) {
         ensureCapacity (index+1);
         for (int k = count; k < index; k++)
            array[k] = 0;
         count = index+1;
      }
      array[index] = element;
   }
   public void remove (int index) {
      if (index < 0 || index >= count) throw new IndexOutOfBoundsException();
      for (int i = index; i < count - 1; i++)
         array[i] = array[i+1];
      count -= 1;
   }
   public boolean isEmpty (){
      return count == 0;
   }
   /**
    * Capacity is kept. Old values beyond count are overwritten by add, or zeroed by set, before
    * they become visible again.
    */
   public void clear() {
      count = 0;
   }
}
