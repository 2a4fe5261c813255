/*
 * Checked base exception; the Invalid Make, Model, Series, Style and Year exceptions extend it.
 */
package com.pririlin;

/**
 * DrillDownException.java : Class for DrillDownException.
 */
public class DrillDownException extends Exception {
    DrillDownException() { super(); }
    DrillDownException(String s) { super(s); }
}
