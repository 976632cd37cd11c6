/*
 * Checked exception holding only a message; no cause is chained.
 */
package com.renvania.appdte.exceptions;

public class CertificadoException extends Exception {

    public CertificadoException(String message) {
        super(message);
    }
}
