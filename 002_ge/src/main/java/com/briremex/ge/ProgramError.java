/*
 * Unchecked error with a message; catch (Exception) blocks do not catch it.
 */
package com.briremex.ge;

public class ProgramError extends Error {
    public ProgramError(String message) {
        super(message);
    }
}
