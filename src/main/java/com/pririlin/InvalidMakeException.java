package com.pririlin;

/**
 * InvalidMakeException.java : Class for InvalidMakeException.
 */
public class InvalidMakeException extends DrillDownException {
    /**
     * Drill-down error carrying the fixed message "Invalid Make".
     */
    InvalidMakeException() { super("Invalid Make"); }
}
