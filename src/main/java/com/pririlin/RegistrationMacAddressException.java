/*
 * Registration exception whose message always starts with "Registration Error: ".
 */
package com.pririlin;

public class RegistrationMacAddressException extends RegistrationException
{
	public RegistrationMacAddressException(String Message)
	{
		super("Registration Error: " + Message);
	}
}
