/*
 * Hashes a byte array with SHA-256 and returns lowercase hex, 64 characters for any input.
 */
package com.renvania.appdte.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class HashUtil {

    /**
     * SHA-256 de los bytes dados, en hexadecimal.
     */
    public static String sha256(byte[] datos) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(datos));
        } catch (NoSuchAlgorithmException ex) {
            // Every Java platform must provide SHA-256, so this is rethrown unchecked.
            throw new IllegalStateException(ex);
        }
    }
}
