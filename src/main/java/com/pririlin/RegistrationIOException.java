/*
 * Registration error whose message is prefixed with a fixed IO-error label.
 */
package com.pririlin;

/**
 * RegistrationIOException.java : Class for RegistrationIOException.
 */
public class RegistrationIOException extends RegistrationException {
    public RegistrationIOException(String s) { super("Registration IO Error: " + s); }
}
