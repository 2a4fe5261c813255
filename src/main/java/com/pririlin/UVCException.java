/*
 * Base checked exception for UVC errors, with an optional description message.
 */
package com.pririlin;

public class UVCException extends Exception {
    UVCException() {
    }

    UVCException(String ErrorDesc) {
        super(ErrorDesc);
    }
}
