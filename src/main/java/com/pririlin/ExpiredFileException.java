/*
 * Checked exception that BBStdEquip throws when its file is not Valid.
 */
package com.pririlin;

/**
 * ExpiredFileException.java : Class for ExpiredFileException.
 */
public class ExpiredFileException extends Exception {
    ExpiredFileException() { super("Expired API file"); }
    ExpiredFileException(String s) { super(s); }
}
