/*
 * Checked exception holding only a message; no cause is chained.
 */
package com.renvania.appdte.exceptions;

public class EmpresaAutorizadaException extends Exception {

    public EmpresaAutorizadaException(String message) {
        super(message);
    }
}
