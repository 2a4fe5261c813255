package com.pririlin;

import com.pririlin.Utils.MacAddressUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

final class RegistrationInfo
{
	protected String MacAddress;
	private boolean _IsRegistered = false;
	private final String EncryptKey = "BBAPIJF Encryption Key for Pririlin/National Auto Research";
	private final String EncryptSerialKey = "~!@#$%^&*()+<>?:ZaYbXcWdVeUfTgShRiQjPklNmMnLKpJqIrHsGtFuEvDwCxByAz9876543210";
	private String UnlockCode = "";
	protected Date ExpirationDate = null;
	private File RegFile;

	RegistrationInfo(String RegistrationFilePathName)
	{
		RegFile = new File(RegistrationFilePathName);
	}

	protected static String getSerialNumber() throws RegistrationException
	{
		try {
			return MacAddressUtils.getMacAddress();
		}
		catch (Exception e){
			throw new RegistrationException("Unable to acquire Serial Number. " + e.getMessage());
		}
	}

	protected void setUnLockCode(String UnlockCode)
			throws RegistrationException, RegistrationIOException
	{
		this._IsRegistered = false;
		this.UnlockCode = UnlockCode;
		CheckRegistration();
	}

	protected String getUnLockCode()
	{
		return this.UnlockCode;
	}

	protected void CheckRegistration()
			throws RegistrationIOException, RegistrationException
	{
		// A special unlock code removes the registration file
		if (!_IsRegistered)
		{
			if (UnlockCode == null)
				throw new RegistrationException(
						"Invalid Unlock Code, please contact Black Book to register with serial number (" +
								MacAddress + ")");
			if (!UnlockCode.equals("HruIIpI6pI8puHptup9E"))
			{
				getRegistration();
				if (!DecryptSerial(UnlockCode).equals(MacAddress))
				{
					throw new RegistrationException(
							"Invalid Unlock Code, please contact Black Book to register with serial number (" +
									MacAddress + ")");
				}
			}
			else // remove the registration file
			{
				if (RegFile.exists())
					RegFile.delete();
			}
			_IsRegistered = true;
		}
	}

	private void getRegistration()
			throws RegistrationException, RegistrationIOException
	{
		// variable needed
		String ExpDateString = "";
		// check for file
		if (!RegFile.exists()) // file does not exist
		{
			// create the file and default the entries
			SaveRegistration();
		} // endif file does not exist

		// get the expiration date
		try
		{
			Properties Reg = new Properties();
			Reg.load(new FileInputStream(RegFile));
			this.MacAddress = this.DecryptText(Reg.getProperty("K1"),
					this.EncryptKey);
			ExpDateString = this.DecryptText(Reg.getProperty("K2"),
					this.EncryptKey);
			if (ExpDateString.length() > 0)
			{
				ExpirationDate = DateFormat.getDateInstance().parse(
						ExpDateString);
			}
			// if new day, update file and get current date
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			c2.setTime(ExpirationDate);
			if (c1.get(Calendar.DATE) != c2.get(Calendar.DATE))
			{
				SaveRegistration();
			}
		}
		catch (Exception e)
		{
			// throw exception
			throw new RegistrationIOException(e.getMessage());
		}
	}

	protected void SaveRegistration()
			throws RegistrationException, RegistrationIOException
	{
		// variable needed
		DateFormat DF = DateFormat.getDateInstance();
		this.ExpirationDate = new Date();
		this.MacAddress = RegistrationInfo.getSerialNumber();
		// create properties class for writting
		try
		{
			Properties Reg = new Properties();
			Reg.setProperty("K1", this.EncryptText(this.MacAddress,
					EncryptKey));
			Reg.setProperty("K2", this.EncryptText(DF
					.format(this.ExpirationDate), EncryptKey));
			Reg.store(new FileOutputStream(RegFile), "BB");
		}
		catch (Exception e)
		{
			throw new RegistrationIOException(e.getMessage());
		}
		// finished creating or updating file
	}

	// Builds the length of the length, the length, the serial number and
	// overlapping character pairs taken from the end, then maps the first
	// twenty characters through EncryptSerialKey by character code.
	private String EncryptSerial(String SerialNumber)
	{
		StringBuffer Encrypted =
				new StringBuffer(20);
		StringBuffer Expand = new StringBuffer(20);     // Expanded key string
		StringBuffer RevSerial =
				new StringBuffer(20);
		if (SerialNumber.length() > 3)
		{
			int SerialLength = SerialNumber.length();
			int J = SerialLength - 3;
			while (J >= 0)
			{
				RevSerial.append(SerialNumber.charAt(J +
						1));
				RevSerial.append(SerialNumber.charAt(J +
						2));
				J--;
			}
			// Now put the serial number together to be
			// encrypted into the Expand string.
			String LengthNumber = Integer.toString(SerialLength);
			int LengthOfLength =
					LengthNumber.length();
			Expand.append(Integer.toString(LengthOfLength));
			Expand.append(LengthNumber);
			Expand.append(SerialNumber);
			Expand.append(RevSerial);
			for (int I = 0;I
					<= 19; ++I)
			{
				Encrypted.append(EncryptSerialKey.charAt(
						Expand.charAt(I)));
			}
		}
		else
		{
			Encrypted.append(SerialNumber);
		}
		return Encrypted.toString();
	}

	// "De-crypt" the deskTL serial number.
	private String DecryptSerial(String SerialNumber)
	{
		StringBuffer TempSerial =
				new StringBuffer(20);
		String OriginalSerial = "";
		// Map each character back to its position in the substitution key.
		if (SerialNumber.length() > 3)
		{
			for (int I = 0;I
					<= 19; ++I)
			{
				TempSerial.append((char) EncryptSerialKey.indexOf(
						SerialNumber.substring(I, I + 1)));
			}
			// Skip the length of length number to get to the length of the deskTL serial number.
			int LengthOfLength =
					Integer.parseInt(TempSerial.substring(0, 1));
			// Extract the length of the deskTL serial number
			int deskTLIILength =
					Integer.parseInt(TempSerial.substring(1,
							LengthOfLength + 1));
			// Recover the deskTL serial number using the length of the deskTL
			// serial number that we just extracted.
			OriginalSerial = TempSerial.substring(LengthOfLength + 1,
					LengthOfLength + 1 + deskTLIILength);
		}
		else
		{
			OriginalSerial = SerialNumber;
		}
		return OriginalSerial;
	}

	protected String EncryptText(String ClearText, String EncKey)
	{
		int IC;                   // Character index into ClearText
		int IK;                   // Character index into EncKey
		int TextLength;           // Length of ClearText
		int EncKeyLength;         // Length of EncKey
		StringBuffer
				EncryptedText;        // Encrypted text
		TextLength = ClearText.length() - 1;
		EncKeyLength = EncKey.length() - 1;
		if (EncKeyLength >= 0)
		{
			EncryptedText = new StringBuffer();      // Init Encrypted string
			for (IC = 0;IC <= TextLength; ++IC)
			{
				IK = IC % EncKeyLength + 1;
				EncryptedText.append(
						(char) ((ClearText.charAt(IC) + EncKey
								.charAt(IK)) & 0x00FF));
			}
		}
		else
		{
			EncryptedText = new StringBuffer(ClearText);
		}
		return EncryptedText.toString();
	}

	protected String DecryptText(String EncryptedText, String EncKey)
	{
		int IC;                   // Character index into EncryptedText
		int IK;                   // Character index into EncKey
		int TextLength;           // Length of ClearText
		int EncKeyLength;         // Length of EncKey
		StringBuffer ClearText;   // ClearText from EncryptedText
		TextLength = EncryptedText.length() - 1;
		EncKeyLength = EncKey.length() - 1;
		if (EncKeyLength >= 0)
		{
			ClearText = new StringBuffer();      // Init Clear text return string
			for (IC = 0;IC <= TextLength; ++IC)
			{
				IK = IC % EncKeyLength + 1;
				ClearText.append(
						(char) ((EncryptedText.charAt(IC)
								- EncKey.charAt(IK)) & 0x00FF));
			}
		}
		else
		{
			ClearText = new StringBuffer(EncryptedText);
		}
		return ClearText.toString();
	}
}
