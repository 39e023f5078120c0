package com.briremex.ge;

/**
 * Defines the CancelException class, thrown when the user has cancelled an
 * operation.
 *
 **/

public class CancelException extends Exception {
}
