/*
 * Checked exception that BBStdEquip throws when its file was missing or unreadable.
 */
package com.pririlin;

/**
 * FilesNotFoundException.java : Class for FilesNotFoundException.
 */
public class FilesNotFoundException extends Exception {
    public FilesNotFoundException() { super("API Files not found"); }
    public FilesNotFoundException(String s) { super(s); }
}
