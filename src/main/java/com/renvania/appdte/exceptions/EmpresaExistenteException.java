/*
 * Checked exception built from a message alone; no cause is chained.
 */
package com.renvania.appdte.exceptions;

public class EmpresaExistenteException extends Exception {

    public EmpresaExistenteException(String message) {
        super(message);
    }
}
