/*
 * Turns a password into 32 lower-case hex characters, always the same for the same text, because
 * MD5 gives 16 bytes.
 */
package com.fenrivia.electrician.question.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The password is never sent or stored as typed: encrypt gives its MD5 digest in lower-case hex.
 */
public class PasswordUtils {

    public static String encrypt(String password) {
        try {
            // UTF-8 bytes are hashed, so non-ASCII passwords give the same digest whatever the
            // device's default charset; a null password throws NullPointerException here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps each byte's leading zero and reads negative bytes as 0 to 255, so
                // every byte gives exactly two characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
