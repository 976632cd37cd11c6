/*
 * Checked exception built from a message alone; no cause is chained.
 */
package com.renvania.appdte.exceptions;

public class DeleteCafException extends Exception {

    public DeleteCafException(String message) {
        super(message);
    }
}
