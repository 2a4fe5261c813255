/*
 * Checked base exception for registration errors; RegistrationIOException extends it.
 */
package com.pririlin;

/**
 * RegistrationException.java : Class for RegistrationException.
 */
public class RegistrationException extends Exception {
    RegistrationException() { super(); }
    RegistrationException(String s) { super(s); }
}
