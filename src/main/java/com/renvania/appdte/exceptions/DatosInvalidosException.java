/*
 * Checked exception holding only a message; no cause is chained.
 */
package com.renvania.appdte.exceptions;

public class DatosInvalidosException extends Exception {

    public DatosInvalidosException(String message) {
        super(message);
    }
}
