/*
 * Checked exception holding only a message; no cause is chained.
 */
package com.renvania.appdte.exceptions;

public class LimiteDTEException extends Exception {

    public LimiteDTEException(String message) {
        super(message);
    }
}
