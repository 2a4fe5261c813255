/*
 * UVC exception that always carries the message "UVC not found".
 */
package com.pririlin;

public class UVCNotFoundException extends UVCException {
    UVCNotFoundException() {
        super("UVC not found");
    }
}
