package com.pririlin;

/**
 * InvalidYearException.java : Class for InvalidYearException.
 */
public class InvalidYearException extends DrillDownException {
    /**
     * Drill-down error carrying the fixed message "Invalid Year".
     */
    InvalidYearException() { super("Invalid Year"); }
}
