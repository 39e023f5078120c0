package com.briremex.ge;

/**
 * Defines the CancelRuntimeException class, an unchecked exception thrown
 * when the user has cancelled an operation.
 *
 **/

public class CancelRuntimeException extends RuntimeException {
}
