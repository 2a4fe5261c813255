package com.pririlin;

/**
 * InvalidModelException.java : Class for InvalidModelException.
 */
public class InvalidModelException extends DrillDownException {
    /**
     * Drill-down error carrying the fixed message "Invalid Model".
     */
    InvalidModelException() { super("Invalid Model"); }
}
