package com.briremex.ge;

/**
 * Provides a set of native routines to
 * malloc and free pointers.
*/
public class MallocJNI
{
    /** native malloc call */
    static native int malloc(int bytes);
    
    /** native free call */
    static native void free(int pointer);
    
    /** native realloc call */
    static native int realloc(int pointer, int bytes);
    
    /** native memmove call */
    static native int memmove(int dest, int src, int bytes);
    
    /** native get call */
    static native void get(byte[] array, int index, int pointer, int bytes);
    
    /** native put call */
    static native void put(byte[] array, int index, int pointer, int bytes);
    
    /** native peek call */
    static native byte peek(int pointer);
    
    /** native poke call */
    static native void poke(byte b, int pointer);
    
    /** native readFile call */
    static native int readFile(int pointer, String fileName, long alongFrom,
        int aintCount);
        
    /** native calcV call */
    static native int calcV(String data, int aintSize);
}
