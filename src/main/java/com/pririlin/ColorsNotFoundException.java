/*
 * Checked exception for a colour lookup with no results, with a default message.
 */
package com.pririlin;

/**
 * ColorsNotFoundException.java : Class for ColorsNotFoundException.
 */
public class ColorsNotFoundException extends Exception {
    ColorsNotFoundException() { super("No Colors found"); }
    ColorsNotFoundException(String s) { super(s); }
}
