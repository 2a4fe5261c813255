/*
 * Base checked exception for VIN errors, with an optional description message.
 */
package com.pririlin;

public class VINException extends Exception {
    VINException() {
    }

    VINException(String ErrorDesc) {
        super(ErrorDesc);
    }
}
