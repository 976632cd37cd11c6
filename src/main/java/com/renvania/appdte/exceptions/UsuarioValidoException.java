/*
 * Checked exception holding only a message; no cause is chained.
 */
package com.renvania.appdte.exceptions;

public class UsuarioValidoException extends Exception {

    public UsuarioValidoException(String message) {
        super(message);
    }
}
