/*
 * Checked exception holding only a message; no cause is chained.
 */
package com.renvania.appdte.exceptions;

public class HistorialDTEException extends Exception {

    public HistorialDTEException(String message) {
        super(message);
    }
}
