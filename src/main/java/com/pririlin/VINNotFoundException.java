/*
 * VIN exception that always carries the message "VIN not found".
 */
package com.pririlin;

public class VINNotFoundException extends VINException
{
	public VINNotFoundException()
	{
		super("VIN not found");
	}
}
