package com.briremex.ge;

/**
 * Hold a range of addresses.
*/
public class LongRange
{
    /** The start of the range */
    public long offset;
    
    /** The length of the range */
    public long length;
    
    /** constructor */
    public LongRange(long offset, long length)
    {
        // Neither field is validated, so a negative length is stored as given.
        this.offset = offset;
        this.length = length;
    }
    
}
