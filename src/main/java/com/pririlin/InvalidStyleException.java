package com.pririlin;

/**
 * InvalidStyleException.java : Class for InvalidStyleException.
 */
public class InvalidStyleException extends DrillDownException {
    /**
     * Drill-down error carrying the fixed message "Invalid Style".
     */
    InvalidStyleException() { super("Invalid Style"); }
}
