/*
 * Checked exception for missing standard equipment, with a default message.
 */
package com.pririlin;

public class StdEquipNotFoundException extends Exception
{
	StdEquipNotFoundException()
	{
		super("No Standard Equipment found");
	}

	StdEquipNotFoundException(String ErrorDesc)
	{
		super(ErrorDesc);
	}
}
