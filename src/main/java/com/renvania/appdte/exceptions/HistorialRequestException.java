/*
 * Checked exception built from a message alone; no cause is chained.
 */
package com.renvania.appdte.exceptions;

public class HistorialRequestException extends Exception {

    public HistorialRequestException(String message) {
        super(message);
    }
}
