package com.pririlin;

/**
 * InvalidUVCException.java : Class for InvalidUVCException.
 */
public class InvalidUVCException extends UVCException {
    /**
     * Subclass of UVCException with the fixed message "Invalid UVC".
     */
    InvalidUVCException() { super("Invalid UVC"); }
}
