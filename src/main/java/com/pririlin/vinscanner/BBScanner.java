package com.pririlin.vinscanner;

public class BBScanner {
	public float acuracy = 1;

	static {
		// Runs once, when the class is first initialized. If the library is missing, this throws
		// UnsatisfiedLinkError before any native method can be used.
		System.loadLibrary("vinlib-shared");
	}

	/**
	 * Parse an image buffer to a string
	 * @param buffer image data buffer
	 * @param width image width
	 * @param height image height
	 * @return Vin found as text
	 */
	public native String parse(byte[] buffer, int width, int height, int format);

	/**
	 * Find a VIN in an image buffer
	 * @param buffer image data buffer
	 * @param width image width
	 * @param height image height
	 * @return Vin found as text
	 */
	public native String findvin(byte[] buffer, int width, int height, int rowstride, int format);
	
	/**
	 * Find and parse DataMatrix
	 * @param data image data buffer
	 * @param width image width
	 * @param height image height
	 * @return Vin found as text
	 */
	public native String findDataMatrixVin(byte[] data, int width, int height, int rowstride, int format);

}
