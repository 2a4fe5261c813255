package com.pririlin;

import com.pririlin.Utils.PlatformUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

class BBAddDeducts {

	/**
	 * VINYear, GroupNum and FullYear hold the keys from the last successful get(); FullYear is
	 * also the year key reused by the two-argument get().
	 */
	private String	VINYear = "";
	private String	GroupNum = "";
	private String	FullYear = "";
	private String	Path;
	private String	AddDeductsFName = "file08.bbx";
	private Vector	AllAddDeducts;
	private long	Amount;
	private long	Res12;
	private long	Res24;
	private long	Res30;
	private long	Res36;
	private long	Res42;
	private long	Res48;
	private long	Res60;
	private long	Res72;
	private final long	Long256 = 256;
	private final long	Long65536 = 65536;
	private final long	AddDeductsRecLen = 61;
	private long	DescriptionRecLen = 26;

	// Constructor - gets the name of the main path where the add/deduct data file is located and the name
	// of the add/deduct data file
	protected BBAddDeducts( String p, String f )
	{
		// The trailing separator lets the file name be appended directly when the file is opened.
		Path = p;
		if (!Path.endsWith( File.separator)) {
			Path += File.separator;
		}
		AddDeductsFName = f;
	}

	// clears out the structures and resets the balances
	protected void clear()
	{
		AllAddDeducts = null;
		Amount = 0;
		Res12 = 0;
		Res24 = 0;
		Res30 = 0;
		Res36 = 0;
		Res42 = 0;
		Res48 = 0;
		Res60 = 0;
		Res72 = 0;
	}

	// gets the total amount of the add/deducts as selected by the user
	protected long getTotalAmount()
	{
		return Amount;
	}



	// gets the total res12 amount of the add/deducts as selected by the user
	protected long getTotalRes12()
	{
		return Res12;
	}



	// gets the total Res24 amount of the add/deducts as selected by the user
	protected long getTotalRes24()
	{
		return Res24;
	}



	// gets the total Res30 amount of the add/deducts as selected by the user
	protected long getTotalRes30()
	{
		return Res30;
	}



	// gets the total Res36 amount of the add/deducts as selected by the user
	protected long getTotalRes36()
	{
		return Res36;
	}



	// gets the total Res42 amount of the add/deducts as selected by the user
	protected long getTotalRes42()
	{
		return Res42;
	}



	// gets the total Res48 amount of the add/deducts as selected by the user
	protected long getTotalRes48()
	{
		return Res48;
	}



	// gets the total Res60 amount of the add/deducts as selected by the user
	protected long getTotalRes60()
	{
		return Res60;
	}



	// gets the total Res72 amount of the add/deducts as selected by the user
	protected long getTotalRes72()
	{
		return Res72;
	}



	// gets all the add/deducts that were selectd by the user
	protected Vector selectAddDeducts( ArrayList selectedAdditionalOptions )
	{
		// Totals are zeroed before the null checks, so a call with no loaded data or no selection
		// still leaves all totals at 0.
		Amount = Res12 = Res24 = Res30 = Res36 = Res42 = Res48 = Res60 = Res72 = 0;

		if (AllAddDeducts == null) {
			return AllAddDeducts;
		}

		// With no selection list, the entries come back without any "selected" marks and the
		// totals stay 0.
		if (selectedAdditionalOptions == null) {
			return AllAddDeducts;
		}

		for (int i=0; i<=AllAddDeducts.size()-1; i++) {
			HashMap hm = (HashMap)AllAddDeducts.get( i );
			// The list must hold option numbers as decimal Strings, the form stored under
			// "optionNumber"; other types never match.
			if (selectedAdditionalOptions.contains( hm.get( "optionNumber" ) )) {
				Amount += Long.parseLong( hm.get( "amount" ).toString() );
				Res12 += Long.parseLong( hm.get( "Res12" ).toString() );
				Res24 += Long.parseLong( hm.get( "Res24" ).toString() );
				Res30 += Long.parseLong( hm.get( "Res30" ).toString() );
				Res36 += Long.parseLong( hm.get( "Res36" ).toString() );
				Res42 += Long.parseLong( hm.get( "Res42" ).toString() );
				Res48 += Long.parseLong( hm.get( "Res48" ).toString() );
				Res60 += Long.parseLong( hm.get( "Res60" ).toString() );
				try {
					Res72 += Long.parseLong( hm.get( "Res72" ).toString() );
				} catch (Exception e) {
					Res72 = 0;
				}
				hm.put( "selected", "YES" );
			} else {
				hm.put( "selected", "NO" );
			}
		}
		return AllAddDeducts;
	}



	// gets all the add/deducts that were selectd by the user and returns the add/deducts from the year/group code
	protected Vector selectAddDeducts( ArrayList selectedAdditionalOptions, String year, String groupCode )
		throws FilesNotFoundException, IOException
	{

		get( year, groupCode );
		return selectAddDeducts( selectedAdditionalOptions );
	}



	// gets all the add/deducts for the vehicle that were selectd by the user
	protected Vector selectAddDeducts( ArrayList selectedAdditionalOptions, String year, String groupCode, String fullYear )
		throws FilesNotFoundException, IOException
	{

		get( year, groupCode, fullYear );
		return selectAddDeducts( selectedAdditionalOptions );
	}



	// gets all the add/deducts
	protected Vector get()
		throws FilesNotFoundException, IOException
	{

		return AllAddDeducts;

	}


	// gets all the add/deducts for the specified year and group code.
	protected Vector get( String year, String groupCode )
		throws FilesNotFoundException, IOException
	{
		if (year == null || groupCode == null) {
			return null;
		}

		// Matching uses the FullYear stored by the last three-argument call, not the year passed
		// here.
		retrieveAddDeducts( year, groupCode, FullYear);

		// set these values in the object
		VINYear = year;
		GroupNum = groupCode;

		return AllAddDeducts;

	}



	// gets all the add/deducts for the specified year and full model year and group code.
	protected Vector get( String year, String groupCode, String fullYear )
		throws FilesNotFoundException, IOException
	{
		if (year == null || groupCode == null || fullYear == null) {
			return null;
		}

		retrieveAddDeducts( year, groupCode, fullYear);

		// set these values in the object
		VINYear = year;
		GroupNum = groupCode;
		FullYear = fullYear;

		return AllAddDeducts;

	}



	// gets the add/deducts for the specified full year and group code and loads them into the Vector
	private Vector retrieveAddDeducts( String year, String groupCode, String fullYear)
		throws FilesNotFoundException, IOException
	{

		// add leading zeroes to group code
		groupCode = PlatformUtils.LPad( groupCode, 4, '0' );

		StringBuffer Description = new StringBuffer( 41 );

		// is the file valid
		File f = new File( Path+AddDeductsFName );
		// The missing-file check comes before clear(), so a missing file leaves the previous
		// results and totals in place.
		if (!f.exists()) {
			throw new FilesNotFoundException( Path+AddDeductsFName );
		}

		// reset structures
		clear();
		AllAddDeducts = new Vector();

		long recNum;
		RandomAccessFile raf = new RandomAccessFile( f, "r" );

		// records start after a 16 byte header and are 28 bytes long
		int correction = 16;
		long recLength = 28;

		int sig1 = raf.readByte();
		int sig2 = raf.readByte();
		sig1 = unsignedByteToInt( (byte)sig1 );
		sig2 = unsignedByteToInt( (byte)sig2 );

		// get number of records in this file
		// 3 byte field
		raf.seek( 10 );

		long rec = 0;
		int b1 = raf.readByte();
		int b2 = raf.readByte();
		int b3 = raf.readByte();
		rec = Long65536 * unsignedByteToInt( (byte)b1 ) + Long256 * unsignedByteToInt( (byte)b2 ) + unsignedByteToInt( (byte)b3 );

		// number of pages in the file
		int t1 = raf.readByte();
		int t2 = raf.readByte();
		int t3 = raf.readByte();
		t1 = unsignedByteToInt( (byte)t1 );
		t2 = unsignedByteToInt( (byte)t2 );
		t3 = unsignedByteToInt( (byte)t3 );

		long record = 10;

		// rec is total number of records. We want to get into the middle of the file records and start there and narrow
		// in on the records that we want
		long bot = 0;
		long top = rec;

		int NotFound = 0;
		int NowFound = 0;
		long lastmid = 0;
		// bot and top are record indexes, with top exclusive; a read past the end of the file sets
		// NotFound and ends the search.
		while (NotFound == 0 && NowFound == 0 && top != bot) {
			long length = top-bot;
			long mid = bot+(length/2);

			// If mid repeats, the range can no longer shrink (e.g. bot=4, top=5 keeps giving
			// mid=4), so the key is not in the file.
			if (mid == lastmid) {
				break;
			}

			lastmid = mid;

			record = mid*recLength;
			record += correction;

			// the records in the accessories file are 0 based
			try {
				raf.seek( record );

				// first byte is record type
				String RecType = String.valueOf( (char)raf.readByte() );

				// next two are group code
				int g1 = raf.readByte();
				int g2 = raf.readByte();

				long gc = unsignedByteToInt( (byte)g1)* Long256 + unsignedByteToInt( (byte)g2);
				String RecGroupNum = Long.toString( gc );
				RecGroupNum = PlatformUtils.LPad( RecGroupNum, 4, '0' );

				// the year is at offset 22
				raf.seek( record+22 );
				int y1 = raf.readByte();
				int y2 = raf.readByte();
				y1 = unsignedByteToInt( (byte)y1 );
				y2 = unsignedByteToInt( (byte)y2 );
				int yr = y1*256 + y2;

				String RecVINYear = Long.toString( yr );
				RecVINYear = PlatformUtils.LPad( RecVINYear, 4, '0' );

				// reset the file pointer
				raf.seek( record );

				// adjust the pointers
				if (RecVINYear.compareTo( fullYear ) == 0 && RecGroupNum.compareTo( groupCode ) == 0) {
					NowFound = 1;
				} else {
					if (RecVINYear.compareTo( fullYear ) == 0 && RecGroupNum.compareTo( groupCode ) < 0) {
						bot = mid;
					} else {
						if (RecVINYear.compareTo( fullYear ) < 0) {
							bot = mid;
						} else {
							top = mid;
						}
					}
				}

			} catch (Exception e) {
				NotFound = 1;
			}
		}

		// Nothing matched, so the freshly cleared, empty vector is returned.
		if (NowFound == 0) {
			raf.close();
			return AllAddDeducts;
		}

		// check back until we get to the first occurrance
		long fp = record;
		boolean NoMoreFound = false;
		// The loop stops either at the first record or on the first non-matching record before the
		// run; in the latter case the forward loop skips that record because its key sorts lower.
		while (fp > correction && NoMoreFound == false) {
			fp -= recLength;
			raf.seek( fp );

			// first byte is record type
			String RecType = String.valueOf( (char)raf.readByte() );

			// next two are group code
			int g1 = raf.readByte();
			int g2 = raf.readByte();

			long gc = unsignedByteToInt( (byte)g1)* Long256 + unsignedByteToInt( (byte)g2);
			String RecGroupNum = Long.toString( gc );
			RecGroupNum = PlatformUtils.LPad( RecGroupNum, 4, '0' );

			// the year is at offset 22
			raf.seek( fp+22 );
			int y1 = raf.readByte();
			int y2 = raf.readByte();
			y1 = unsignedByteToInt( (byte)y1 );
			y2 = unsignedByteToInt( (byte)y2 );
			int yr = y1*256 + y2;

			String RecVINYear = Long.toString( yr );
			RecVINYear = PlatformUtils.LPad( RecVINYear, 4, '0' );

			// reset the file pointer
			raf.seek( fp );

			if (RecVINYear.compareTo( fullYear ) == 0 && RecGroupNum.compareTo( groupCode ) == 0) {
			} else {
				NoMoreFound = true;
			}
		}

		//add up options until we get to the end of this group.
		recNum =  (fp - correction) / recLength;
		record = fp;

		NoMoreFound = false;

		// Reading stops at the end of the records, on a read error, or once a record sorts past
		// the requested year and group.
		while (recNum < rec && NotFound == 0 && NoMoreFound == false) {

			try {
				raf.seek( record );

				// first byte is record type
				String RecType = String.valueOf( (char)raf.readByte() );

				// next two are group code
				int g1 = raf.readByte();
				int g2 = raf.readByte();

				long gc = unsignedByteToInt( (byte)g1)* Long256 + unsignedByteToInt( (byte)g2);
				String RecGroupNum = Long.toString( gc );
				RecGroupNum = PlatformUtils.LPad( RecGroupNum, 4, '0' );

				// next byte is sign 0=positive, otherwise negative
				int RecSign = 1;
				// 65 and 68 are the characters 'A' and 'D', stored under "Add/Deduct".
				int RecSignChar = 65;
				int bt = raf.readByte();
				if (bt != 0) {
					RecSign = -1;
					RecSignChar = 68;
				}

				// next 2 are amount of option
				int amt1 = raf.readByte();
				int amt2 = raf.readByte();
				int a1 = unsignedByteToInt( (byte)amt1 );
				int a2 = unsignedByteToInt( (byte)amt2 );

				// Stored amounts are unsigned units of 25, e.g. bytes 01 02 give 258*25 = 6450, or
				// -6450 when the sign byte is nonzero.
				long amt =  (a1*Long256 + a2)*RecSign*25;


				// next 2 are amount of option for res12
				amt1 = raf.readByte();
				amt2 = raf.readByte();
				a1 = unsignedByteToInt( (byte)amt1 );
				a2 = unsignedByteToInt( (byte)amt2 );

				long r12 = (a1*Long256 + a2)*RecSign*25;


				// next 2 are amount of option
				amt1 = raf.readByte();
				amt2 = raf.readByte();
				a1 = unsignedByteToInt( (byte)amt1 );
				a2 = unsignedByteToInt( (byte)amt2 );

				long r24 = (a1*Long256 + a2)*RecSign*25;

				// next 2 are amount of option
				amt1 = raf.readByte();
				amt2 = raf.readByte();
				a1 = unsignedByteToInt( (byte)amt1 );
				a2 = unsignedByteToInt( (byte)amt2 );

				long r30 = (a1*Long256 + a2)*RecSign*25;

				//next 2 are amount of option
				amt1 = raf.readByte();
				amt2 = raf.readByte();
				a1 = unsignedByteToInt( (byte)amt1 );
				a2 = unsignedByteToInt( (byte)amt2 );

				long r36 = (a1*Long256 + a2)*RecSign*25;

				// next 2 are amount of option
				amt1 = raf.readByte();
				amt2 = raf.readByte();
				a1 = unsignedByteToInt( (byte)amt1 );
				a2 = unsignedByteToInt( (byte)amt2 );

				long r42 = (a1*Long256 + a2)*RecSign*25;

				// next 2 are amount of option
				amt1 = raf.readByte();
				amt2 = raf.readByte();
				a1 = unsignedByteToInt( (byte)amt1 );
				a2 = unsignedByteToInt( (byte)amt2 );

				long r48 = (a1*Long256 + a2)*RecSign*25;

				// next 2 are amount of option
				amt1 = raf.readByte();
				amt2 = raf.readByte();
				a1 = unsignedByteToInt( (byte)amt1 );
				a2 = unsignedByteToInt( (byte)amt2 );

				long r60 = (a1*Long256 + a2)*RecSign*25;

				// next 2 are amount of option
				amt1 = raf.readByte();
				amt2 = raf.readByte();
				a1 = unsignedByteToInt( (byte)amt1 );
				a2 = unsignedByteToInt( (byte)amt2 );

				long r72 = (a1*Long256 + a2)*RecSign*25;

				// clear the description buffer
				Description.delete( 0, Description.length() );
				// next 2 are year
				int y1 = raf.readByte();
				int y2 = raf.readByte();
				y1 = unsignedByteToInt( (byte)y1 );
				y2 = unsignedByteToInt( (byte)y2 );
				int yr = y1*256 + y2;

				String RecVINYear = Long.toString( yr );

				// next 2 are Description Reference Number
				y1 = raf.readByte();
				y2 = raf.readByte();
				y1 = unsignedByteToInt( (byte)y1 );
				y2 = unsignedByteToInt( (byte)y2 );
				int DescriptionRef = y1*256 + y2;

				String OptionNumber = "";

				// next 2 bytes are the option number
y1 = raf.readByte();
y2 = raf.readByte();
y1 = unsignedByteToInt( (byte)y1 );
y2 = unsignedByteToInt( (byte)y2 );
yr = y1*256 + y2;
				OptionNumber = Long.toString(yr);

				// get user selected description from the descriptions record
				long loc = rec*recLength+correction+(DescriptionRef-1)*DescriptionRecLen;
				raf.seek( loc );
				for (int i=0; i<DescriptionRecLen; i++) {
					Description.append( (char)raf.readByte() );
				}

					if (RecVINYear.compareTo( fullYear ) == 0 && RecGroupNum.compareTo( groupCode ) == 0) {
						LinkedHashMap hm = new LinkedHashMap();
						hm.put( "Add/Deduct", String.valueOf( (char)(RecSignChar)));
						hm.put( "amount", Long.toString( amt ));
						hm.put( "Res12", Long.toString( r12 ));
						hm.put( "Res24", Long.toString( r24 ));
						hm.put( "Res30", Long.toString( r30 ));
						hm.put( "Res36", Long.toString( r36 ));
						hm.put( "Res42", Long.toString( r42 ));
						hm.put( "Res48", Long.toString( r48 ));
						hm.put( "Res60", Long.toString( r60 ));

						if (amt < 0) {
							// Double quotes in the description become single quotes; the text gets
							// the signed amount, e.g. "desc +6450" or "desc -6450".
							hm.put( "option", Description.toString().trim().replace( '"', '\'' )+" "+Long.toString( amt ) );
						} else {
							hm.put( "option", Description.toString().trim().replace( '"', '\'' )+" +"+Long.toString( amt ) );
						}
						hm.put( "optionNumber", OptionNumber);
						hm.put( "Res72", Long.toString( r72 ));
						hm.put( "Year", RecVINYear );
						AllAddDeducts.add( hm );
					} else {
						if (RecVINYear.compareTo( fullYear ) > 0) {
							NoMoreFound = true;
						} else {
							if (RecVINYear.compareTo( fullYear ) == 0 && RecGroupNum.compareTo( groupCode ) > 0) {
								NoMoreFound = true;
							}
						}
					}

				} catch (Exception e) {
					NotFound = 1;
				}
			record += recLength;
			recNum =  (record - correction) / recLength;
		}

		raf.close();
		return AllAddDeducts;
	}



	private int unsignedByteToInt( byte b )
	{
		// readByte() is signed; masking gives 0..255, e.g. -1 becomes 255.
		return b & 0xFF;
	}

}
