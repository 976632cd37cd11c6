/*
 * Checked exception built from a message alone; no cause is chained.
 */
package com.renvania.appdte.exceptions;

public class CafException extends Exception {

    public CafException(String message) {
        super(message);
    }
}
