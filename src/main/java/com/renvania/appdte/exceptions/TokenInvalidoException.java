/*
 * Checked exception holding only a message; no cause is chained.
 */
package com.renvania.appdte.exceptions;

public class TokenInvalidoException extends Exception {

    public TokenInvalidoException(String message) {
        super(message);
    }
}
