/*
 * Reads a packed binary equipment file. The constructor parses the header, the date stamp, the
 * parent and subcategory name tables and the word index, then records where the vehicle records,
 * word strings and equipment entries begin. getCategories answers name queries from the in-memory
 * tables. getStdEquip reopens the file, binary-searches the fixed-size vehicle records and expands
 * each equipment entry's word numbers into text. Found and Valid gate both query methods, so a
 * missing, unreadable or out-of-date file makes them throw before the tables are used. Multi-byte
 * numbers are unsigned and big-endian, assembled byte by byte.
 */
package com.pririlin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * BBStdEquip.java : This file reads the Standard Equipment File.
 */
class BBStdEquip {

    /**
     * Found is false when the file is missing or any read fails, and Valid is then false too.
     * Valid is also false when the date stamp fails to parse or lies more than 30 days from the
     * given date.
     */
    public  boolean 					Valid, Found;
    public 	File 						FileName;
    /**
     * Parent names in file order; a subcategory's ParentID is a one-based position in this list.
     */
    public 	ArrayList 					Parents;
    /**
     * BBSubCategory objects in file order; equipment entries refer to them by one-based position.
     */
    public 	ArrayList 					SubCategories;
    /**
     * Number of zero-terminated parent names that follow the date stamp.
     */
    public 	byte 						ParentCount;
    public 	long 						SubCount;
    public 	long 						VehicleCount;
    /**
     * Size in bytes of each vehicle record; the search seeks by multiplying a record number by it.
     */
    public 	byte 						VehicleSize;
    /**
     * Never throws: every failure is recorded in Found and Valid, and callers learn of it only
     * when a query method throws.
     */
    protected BBStdEquip(String file, String dir, Date expDate) {

        // file: data api file name;
        // dir: data api directory;
        // expDate: expiration date;

        byte dateValues[] = { 0x64, 0x6B, 0x5E, 0x21, 0x5F, 0x78, 0x71, 0x31, 0x66, 0x65, 0x7D, 0x75 };
        // Each stored date byte is looked up in dateValues and replaced by the character at the
        // same position here. An unmatched byte and the last table entry both yield a space, which
        // is dropped.
        char dateChars[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '/', ' '}, x;
        String dateString;
        Date _expDate;
        Date theDate = new Date();
        int i;
        long o;
        StringBuffer strBuf = new StringBuffer(10);
        java.io.RandomAccessFile Api;

        Valid = true;
        Found = true;
        // Appends a separator so that a directory given without one still joins correctly to the
        // file name.
        if (!dir.endsWith(File.separator)) dir = dir + File.separator;
        FileName = new File(dir + file);
        // A missing file returns early and leaves Parents and SubCategories null; the query
        // methods check Found first, so they never reach the null tables.
        if (!FileName.exists()) {
            Found = false;
            Valid = false;
            return;
        }
        Parents				= new ArrayList();
        SubCategories 		= new ArrayList();

        try {
            Api = new java.io.RandomAccessFile(FileName, "r");
            Found = true;
            ParentCount 	= Api.readByte();
            // SubCount is two bytes, high byte first: bytes 0x01, 0x02 give 1*256 + 2 = 258;
            // VehicleCount is read the same way.
            i = unsignedByteToInt(Api.readByte());
            o = i * Long256;
            i = unsignedByteToInt(Api.readByte());
            SubCount 		= o + i;
            i = unsignedByteToInt(Api.readByte());
            o = i * Long256;
            i = unsignedByteToInt(Api.readByte());
            VehicleCount 	= o + i;

            // One byte gives the record size; ten encoded date bytes follow.
            VehicleSize 	= Api.readByte();
            // Expiration Date
            for (i=0; i < 10; i++) {
                x = ' ';
                char mval = (char)Api.readByte();
                // Linear search of the table; o ends equal to the table length when no entry
                // matches.
                for (o=0; o< dateValues.length; o++) if (dateValues[(int)o] == mval) break;
                if (o < dateValues.length) x = dateChars[(int)o];
                // Spaces are skipped, so the ten bytes can hold a shorter date padded with
                // unmatched bytes.
                if (x != ' ') {
                    strBuf.append(x);
                }
            }
            dateString = strBuf.toString();
            // A stamp equal to this literal skips the age check and keeps the file valid.
            if (dateString.compareTo("1/1/1111") == 0) {
                Valid = true;
            }
            else {
                try {
                    // An empty stamp is taken as the current time, so validity then depends on how
                    // far expDate is from now.
                    if (dateString.length() > 0) {
                        _expDate = new java.text.SimpleDateFormat ("MM/dd/yyyy", java.util.Locale.US).parse(dateString);
                    }
                    else {
                        _expDate = theDate;
                    }
                } catch (ParseException pe) {
                    // Returns before any names are read, with Found still true, so the query
                    // methods throw ExpiredFileException.
                    Valid = false;
                    return;
                }
                // Gives whole days between the stamp and expDate, truncated toward zero. A stamp
                // 45 days after expDate gives 45 and fails; one exactly 30 days before gives -30
                // and passes.
                long timeDiff = (_expDate.getTime() - expDate.getTime()) / (1000 * 60 * 60 * 24);
                if (Math.abs(timeDiff) > 30) {   // Invalid if more than 30 days away from the given date
                    Valid = false;
                    return;
                }
            }

            // Get Parent Names
            strBuf.setLength(0);
            // Only a zero byte advances i, so exactly ParentCount names are collected.
            i = 0;
            while (i < ParentCount) {
                byte b = Api.readByte();
                if (b == 0) {
                    Parents.add(strBuf.toString());
                    strBuf.setLength(0);
                    i++;
                }
                else {
                    strBuf.append((char)b);
                }
            }
            strBuf.setLength(0);
            // Each subcategory is a parent-id byte followed by a zero-terminated name; the next id
            // byte is read as soon as a name ends.
            BBSubCategory Cat = new BBSubCategory();
            Cat.ParentID = Api.readByte();
            i = 0;
            while (i < SubCount) {
                byte b = Api.readByte();
                if (b == 0) {
                    Cat.Name = strBuf.toString();
                    SubCategories.add(Cat);
                    Cat = new BBSubCategory();
                    // After the last name this reads one byte beyond the subcategory table, so the
                    // vehicle offset below steps back by one.
                    Cat.ParentID = Api.readByte();
                    strBuf.setLength(0);
                    i++;
                }
                else {
                    strBuf.append((char)b);
                }
            }
            // Steps back over that extra byte to get the start of the vehicle records.
            OffsetToVehicles = Api.getFilePointer() - 1;
            // Skips all VehicleCount records of VehicleSize bytes to reach the word table header.
            Api.seek(OffsetToVehicles + VehicleCount * VehicleSize);
            i = unsignedByteToInt(Api.readByte());
            o = i * Long256;
            i = unsignedByteToInt(Api.readByte());
            WordCount = (int)(o + i);
            // OffsetToWords is three bytes, high byte first: 0x01, 0x00, 0x05 give 65536 + 0 + 5 =
            // 65541.
            i = unsignedByteToInt(Api.readByte());
            o = i * Long65536;
            i = unsignedByteToInt(Api.readByte());
            o = o + i * Long256;
            i = unsignedByteToInt(Api.readByte());
            OffsetToWords = o + i;
            // Equipment data begins just after the WordCount three-byte entries of the word index
            // read next.
            OffsetToStdEquip = Api.getFilePointer() + (WordCount * 3);
            WordIndex = new long[ WordCount ];
            // WordIndex[n] is the offset of word n from OffsetToWords; getStdEquip uses it to find
            // each word's zero-terminated text.
            for (i=0; i < WordCount; i++) {
                o = unsignedByteToInt(Api.readByte());
                o = o * Long65536;
                o = o + (unsignedByteToInt(Api.readByte())) * Long256;
                o = o + unsignedByteToInt(Api.readByte());
                WordIndex[i] = o;
            }
            Api.close();
        } catch (IOException e) {
            // Any read error, including running past the end of the file, marks the file as both
            // missing and invalid.
            Found = false;
            Valid = false;
        }
    }

    /**
     * A parentName of "all" gives one map per subcategory holding Parent and SubCategory. An empty
     * name gives the parent names. Any other name gives the names of subcategories whose parent
     * matches it, ignoring case.
     */
    protected Vector getCategories(String parentName) throws FilesNotFoundException, ExpiredFileException {
        Vector Categories = new Vector();
        LinkedHashMap Category;
        BBSubCategory subCategory;
        int i, parentid;
        String tmp;
        // Lowercased before the checks, so "ALL" also selects every subcategory; a null parentName
        // throws here, before the Found check.
        parentName = parentName.toLowerCase();
        if (!Found)  throw new FilesNotFoundException("Std Equipment File not found");
        if (!Valid)  throw new ExpiredFileException("Expired Std Equipment File");
        if (parentName.compareTo("all") == 0) {
            for (i=0; i < SubCount; i++) {
                Category = new LinkedHashMap();
                subCategory = (BBSubCategory)SubCategories.get(i);
                // ParentID is one-based, so ParentID 1 maps to Parents index 0.
                parentid = subCategory.ParentID - 1;
                Category.put("Parent", Parents.get(parentid));
                Category.put("SubCategory", subCategory.Name);
                Categories.add(Category);
            }
        }
        else {
            if (parentName.length() == 0) {
                    for (i=0; i < ParentCount; i++) {
                        Categories.add(Parents.get(i));
                    }
            }
            else {
                // Stays -1 when no parent name matches.
                parentid = -1;
                for (i=0; i < ParentCount; i++) {
                    tmp = ((String)Parents.get(i)).toLowerCase();
                    if (parentName.compareTo(tmp) == 0) {
                        parentid = i;
                        break;
                    }
                }
                for (i=0; i < SubCount; i++ ) {
                    subCategory = (BBSubCategory)SubCategories.get(i);
                    if (parentid == (subCategory.ParentID - 1)) {
                        Categories.add(subCategory.Name);
                    }
                }
            }
        }
        return Categories;
    }

    /**
     * Finds the vehicle record for yearCode and groupNum and returns one map per equipment entry. A
     * non-empty category keeps only entries whose parent name matches it case-insensitively.
     */
    protected Vector getStdEquip(String yearCode, int groupNum, String category) throws FilesNotFoundException, ExpiredFileException, StdEquipNotFoundException, java.io.IOException {
        Vector StdEquip = new Vector();
        RandomAccessFile Api;
        long index, bottom, top, middle, middle_prev, fileloc, pad_value;
        int i, j, k, _index, count;
        String tmp;
        StringBuffer description = new StringBuffer();
        boolean found;
        if (!Found)  throw new FilesNotFoundException("Std Equipment File not found");
        if (!Valid)  throw new ExpiredFileException("Expired Std Equipment File");
        // Opens a fresh handle on each call; the not-found paths close it before they throw.
        Api = new RandomAccessFile(FileName, "r");
        bottom = 0;
        // The search works over record numbers from bottom to top; top starts one past the last
        // record.
        top = VehicleCount;
        middle = 0;
        middle_prev = 0;
        fileloc = 0;
        found = false;
        // Binary search of the vehicle records by yearCode and groupNum
        while (!found) {
            // An empty range means no record matches.
            if (bottom == top) {
                Api.close();
                throw new StdEquipNotFoundException();
            }
            middle = ((top - bottom) / 2) + bottom;
            // middle_prev holds the bound moved last, so a repeat means the range cannot shrink.
            // For example, once bottom is set to 4 with top 5, the next middle is 4 again, so the
            // search ends.
            if (middle == middle_prev) {
                Api.close();
                throw new StdEquipNotFoundException();
            }
            // Record layout: one key character, a two-byte group number, a three-byte offset
            // into the equipment data and a one-byte entry count.
            fileloc = (middle * VehicleSize) + OffsetToVehicles;
            Api.seek(fileloc);
            description.setLength(0);
            // The record's key character becomes a one-character string that is compared with
            // yearCode.
            tmp = new StringBuffer().append((char)Api.readByte()).toString();
            j = unsignedByteToInt(Api.readByte());
            k = unsignedByteToInt(Api.readByte());
            // The group number is two bytes, high byte first.
            index = j * 256 + k;
            // Records are ordered by key character, then by group number. A match needs equal key
            // and group; a record that sorts lower raises bottom, and one that sorts higher lowers
            // top.
            if (tmp.compareTo(yearCode) <= 0) {
                if (tmp.compareTo(yearCode) != 0 || index <= groupNum) {
                    if (tmp.compareTo(yearCode) >= 0) {
                        if (tmp.compareTo(yearCode) != 0 || index >= groupNum) {
                            found = true;
                        }
                        else {
                            bottom = middle;
                            middle_prev = bottom;
                        }
                    }
                    else {
                        bottom = middle;
                        middle_prev = bottom;
                    }
                }
                else {
                    top = middle;
                    middle_prev = top;
                }
            }
            else {
                top = middle;
                middle_prev = top;
            }
        }
        // Now read Std Equip for this yearCode/groupNum
        Api.seek(fileloc + 3);
        // Skips the key and group (3 bytes), then reads the three-byte entry offset, relative to
        // OffsetToStdEquip, and the one-byte entry count.
        i =  unsignedByteToInt(Api.readByte());
        index = i * Long65536 + unsignedByteToInt(Api.readByte()) * Long256 + unsignedByteToInt(Api.readByte());
        fileloc = OffsetToStdEquip + index;
        count = unsignedByteToInt(Api.readByte());
        // Each entry is a two-byte header followed by two bytes per word. fileloc tracks the next
        // position and is re-seeked each time because reading words moves the file pointer.
        for (j=0; j < count; j++) {
            LinkedHashMap Equip;
            BBSubCategory subCategory;
            Api.seek(fileloc);
            fileloc += 2;
            k = unsignedByteToInt(Api.readByte());
            i = unsignedByteToInt(Api.readByte());
            // The header packs a one-based subcategory number in its upper bits and a word count
            // in its low five bits: 0x00, 0x43 give 67, that is subcategory 2 with 3 words.
            pad_value = k * 256 + i;
            index = (int)(pad_value / 32L);
            // Writes this entry's word count into the WordCount field; WordIndex keeps its own
            // length.
            WordCount = (int)(pad_value % 32L);
            subCategory = (BBSubCategory)SubCategories.get((int)index - 1);
            // A null category throws here, and an empty one keeps every entry.
            if ((category.length() == 0) || (category.toLowerCase().compareTo(Parents.get(subCategory.ParentID - 1).toString().toLowerCase()) == 0)) {
                description.setLength(0);
                Equip = new LinkedHashMap();
                Equip.put("Parent", Parents.get(subCategory.ParentID - 1));
                Equip.put("SubCategory", subCategory.Name);
                for (k=0; k < WordCount; k++) {
                    // Words are joined with single spaces.
                    if (k>0) description.append(" ");
                    Api.seek(fileloc);
                    fileloc += 2;
                    _index = unsignedByteToInt(Api.readByte()) * 256 + unsignedByteToInt(Api.readByte());
                    // Jumps to the word's text through the index built by the constructor, then
                    // copies bytes up to the zero terminator.
                    Api.seek(OffsetToWords + WordIndex[_index]);
                    while (true) {
                        char b = (char)Api.readByte();
                        if (b == 0) break;
                        description.append(b);
                    }
                }
                Equip.put("Description", description.toString());
                StdEquip.add(Equip);

            }
            else {
                // An entry that is filtered out is passed over by advancing past its word numbers
                // without reading them.
                fileloc += (WordCount * 2);
            }

        }
        Api.close();
        return StdEquip;
    }
    /**
     * Multipliers used to assemble big-endian byte values.
     */
    private final long Long256 = 256L;
    private final long Long65536 = 65536L;
    /**
     * File positions set by the constructor and used by getStdEquip to seek.
     */
    private long OffsetToWords, OffsetToStdEquip, OffsetToVehicles;
    /**
     * Holds the word table size after construction; getStdEquip reuses it for each entry's word
     * count.
     */
    int	WordCount;
    public long[] WordIndex;

    /**
     * Reads a byte as 0 to 255, so 0xFF gives 255 instead of -1.
     */
    private int unsignedByteToInt(byte b) {
        return b & 0xFF;
    }
}
