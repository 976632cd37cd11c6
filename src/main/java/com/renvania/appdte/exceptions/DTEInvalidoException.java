/*
 * Checked exception built from a message alone; no cause is chained.
 */
package com.renvania.appdte.exceptions;

public class DTEInvalidoException extends Exception {

    public DTEInvalidoException(String message) {
        super(message);
    }
}
