/*
 * Drill-down error for an invalid series, with a fixed message.
 */
package com.pririlin;

/**
 * InvalidSeriesException.java : Class for InvalidSeriesException.
 */
public class InvalidSeriesException extends DrillDownException {
    InvalidSeriesException() { super("Invalid Series"); }
}
