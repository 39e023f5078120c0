/*
 * A growable list of primitive long values, backed by an array whose first count slots hold the
 * elements. Adds and inserts first call ensureCapacity, which grows the array to exactly the
 * requested size. get and remove check the index against count, while set past the end extends
 * count. clear and remove only lower count and leave the capacity and old slot contents as they
 * are.
 */
package com.briremex.ge;

public class LongArray
{
    /** the number of long elements */
    int count;
        
    /** the long array */
    long[] array;
    
    /** constructor */
    public LongArray()
    {
        count = 0;
        array = new long[0];
    }
    
    /** constructor with capacity */
    public LongArray(int minCapacity)
    {
        count = 0;
        array = new long[0];
        ensureCapacity( minCapacity );
    }
    
    /** returns the number of elements */
    public int size()
    {
        return count;
    }
    
    /** ensure capacity */
    public void ensureCapacity(int minCapacity)
    {
        if ( array.length < minCapacity )
        {
            // Growth is to the exact size: appending one element at capacity 4 allocates 5 slots
            // and copies 4.
            long[] newArray = new long[minCapacity];
            System.arraycopy(array, 0, newArray, 0, array.length);
            // NOTE: not required ...
            for (int k = array.length; k < minCapacity; k++)
            {
                newArray[k] = 0;
            }
            array = newArray;
        }
    }
    
    /** trim to size */
    public void trimToSize()
    {
        if ( array.length > count )
        {
            long[] newArray = new long[count];
            System.arraycopy(array, 0, newArray, 0, count);
            array = newArray;
        }
    }
    
    /** get element */
    public long get(int index)
    {
        if ( ( index < 0 )  || 
             ( index >= count ) ) throw new IndexOutOfBoundsException();
        return array[index];
    }
    
    /** add a LongArray */
    public void add(LongArray longArray)
    {
        int longArraySize = longArray.size();
        // Capacity is reserved once for the whole batch, and the source size is read before the
        // loop starts.
        ensureCapacity( count + longArraySize );
        for ( int k = 0; k < longArraySize; k++ )
        {
            array[count++] = longArray.get( k );
        }
    }
    
    /** add long element */
    public void add(long element)
    {
        ensureCapacity( count + 1 );
        array[count++] = element;
    }
    
    /** add a long element */
    public void add(int index, long element)
    {
        // Out-of-range positions are clamped instead of rejected: with count 3, index -2 inserts
        // at 0 and index 9 appends at 3.
        if ( index < 0 ) index = 0;
        if ( index > count ) index = count;
         
        ensureCapacity( count + 1 );
        // Shifts from the end downward so no element is overwritten before it has moved.
        for ( int i = count; i > index; i-- )
        {
            array[i] = array[i - 1];
        }

        array[index] = element;
        count++;
    }
    
    /** set long element */
    public void set(int index, long element)
    {
        if ( index < 0 ) throw new IndexOutOfBoundsException();
        
        // Setting beyond the end grows the list: with count 2, set(5, x) makes count 6.
        if ( index >= count )
        {
            ensureCapacity ( index + 1 );
            count = index + 1;
        }
        array[index] = element;
    }
    
    /** remove an element */
    public void remove(int index)
    {
         if ( ( index < 0 )  || 
             ( index >= count ) ) throw new IndexOutOfBoundsException();

        // Shifts later elements left by one; the old last slot is left outside count.
        for ( int i = index; i < count - 1; i++ )
        {
            array[i] = array[i + 1];
        }
        count--;
    }

    /** check if empty */
    public boolean isEmpty()
    {
        return count == 0;
    }
    
    /** clear */
    public void clear()
    {
        count = 0;
    }
}
