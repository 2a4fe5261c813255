/*
 * VINException subtype for an invalid VIN, with a default or given message.
 */
package com.pririlin;

/**
 * InvalidVINException.java : Class for InvalidVINException.
 */
public class InvalidVINException extends VINException {
    public InvalidVINException() { super("Invalid VIN"); }
    public InvalidVINException(String s) { super(s); }
}
