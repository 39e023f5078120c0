package com.briremex.ge;

/**
 * Literals type information.
*/
class Literals extends MutableFlag
{
    /** The literals have not been converted */
    public static final int UNCONVERTED = -1;
    
    /** Mac Roman encoded literals */
    public static final int MAC_ROMAN = 0;
    
    /** Windows Latin-1 encoded literals */
    public static final int WIN_LATIN1 = 1;
    
    /** UTF-16 encoded literals */
    public static final int UTF16 = 2;

    /**
     * The second argument to MutableFlag is passed as true.
     */
    public Literals(int value)
    {
        super( value, true );
    }

    /**
     * Inquire the literals type.
     * The type is either "unconverted" or
     * one of the converted encoding types.
     * @return UNCONVERTED, MAC_ROMAN, WIN_LATIN1 or UTF16.
    */
    public int getLiteralsType()
    {
        // One of the four constants above, with UNCONVERTED being -1.
        return getIntValue();
    }
    
    /**
     * Is the literals type MAC_ROMAN ?
    */
    public boolean isMacRoman()
    {
        return getIntValue() == MAC_ROMAN;
    }
    
    /**
     * Is the literals type WIN_LATIN1 ?
    */
    public boolean isWinLatin1()
    {
        return getIntValue() == WIN_LATIN1;
    }
    
    /**
     * Is the literals type UTF16 ?
    */
    public boolean isUnicode()
    {
        return getIntValue() == UTF16;
    }

}
