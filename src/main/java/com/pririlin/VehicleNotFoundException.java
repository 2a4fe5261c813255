/*
 * Drill-down exception that always carries the message "Vehicle not found".
 */
package com.pririlin;

public class VehicleNotFoundException extends DrillDownException
{
	VehicleNotFoundException()
	{
		super("Vehicle not found");
	}
}
