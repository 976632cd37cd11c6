/*
 * Checked exception built from a message alone; no cause is chained.
 */
package com.renvania.appdte.exceptions;

public class PasswordException extends Exception {

    public PasswordException(String message) {
        super(message);
    }
}
