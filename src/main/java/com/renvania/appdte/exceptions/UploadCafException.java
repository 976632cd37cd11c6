/*
 * Checked exception built from a message alone; no cause is chained.
 */
package com.renvania.appdte.exceptions;

public class UploadCafException extends Exception {

    public UploadCafException(String message) {
        super(message);
    }
}
