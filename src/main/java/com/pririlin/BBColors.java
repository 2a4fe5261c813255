/*
 * Reads a binary colors file. The constructor parses the header and checks the encoded expiration
 * date against a given date. It then loads the category names and the word index table, and
 * records the positions of the vehicle, word and color sections. Found and Valid carry the outcome
 * to the two query methods, which throw instead of reading when either is false.
 * getColorCategories returns the loaded names, and getColors reopens the file, binary searches the
 * fixed-size vehicle records for a year code and group, then decodes that vehicle's color entries
 * into maps. Every multi-byte number is read big-endian from unsigned bytes.
 */
package com.pririlin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;

    class BBColors
    {
        /**
         * Resolved path of the colors file; getColors reopens it for each query.
         */
        public  File FileName;
        /**
         * False when the file is missing or an IOException ends parsing; the query methods then
         * throw FilesNotFoundException.
         */
        public  boolean Found;
        /**
         * False when the file is missing or unreadable, its date text fails to parse, or the date
         * lies more than 30 days from the translation date.
         */
        public  boolean Valid;
        /**
         * BBSubCategory objects in file order; getColors looks one up by the category number of a
         * color entry minus one.
         */
        public  ArrayList ColorCategories;
        public  byte ParentCount;
        public  long ColorCategoryCount;
        public  long VehicleCount;
        /**
         * Byte width of each vehicle record; record n starts at OffsetToVehicles + n *
         * VehicleSize.
         */
        public  byte VehicleSize;
        /**
         * For each word number, the byte offset of that word's text relative to OffsetToWords.
         */
        public  long[] WordIndex;
        /**
         * Set by the constructor as the size of WordIndex, then reassigned by getColors to the
         * word count of each color entry it reads.
         */
        int WordCount;

        /**
         * File positions used as bases for seeks into the vehicle records, word text and color
         * entries.
         */
        private long OffsetToVehicles;
        private long OffsetToWords;
        private long OffsetToColors;
        private final long base256 = 256L;
        private final long base65536 = 65536L;

        /**
         * Opens the file at SubPath joined with FileName, adding a separator when SubPath lacks
         * one, and compares its expiration date with XlatDate. Failures set Found and Valid
         * instead of throwing.
         */
        protected BBColors(String FileName, String SubPath, Date XlatDate)
        {
            StringBuffer expDate = new StringBuffer(10);
            Date today = new java.util.Date();

            // Decoding table: a date byte found at index j of cInCharacterSet becomes
            // cOutCharacterSet[j].
            char [] cOutCharacterSet = new char[]{'0','1','2','3','4','5','6','7','8','9','/',' '};
            char [] cInCharacterSet = new char[]{'d','k','^','!','_','x','q','1','f','e','}','u'};

            String strSubPath = "";


            Found = true;
            Valid = true;

            if (!SubPath.endsWith(File.separator))
                strSubPath = SubPath + File.separator;
            else
                strSubPath = SubPath;

            this.FileName = new File(strSubPath + FileName);

            if (!this.FileName.exists()) // nothing to read if the file does not exist
            {
                Found = false;
                Valid = false;
                return;
            }
            this.ColorCategories = new ArrayList();

            try
            {
                // Reading information from a file
                RandomAccessFile file = new RandomAccessFile(this.FileName, "r");
                Found = true;
                // Header layout: parent count (1 byte), category count (2), vehicle count (2),
                // vehicle record size (1), then 10 encoded date bytes.
                this.ParentCount = file.readByte();

                byte b1 = file.readByte();
                byte b2 = file.readByte();
                // Big-endian 16-bit value, e.g. bytes 0x01 and 0x02 give 1 * 256 + 2 = 258.
                this.ColorCategoryCount  = (unsignedByteToInt(b1) * base256) + unsignedByteToInt(b2);

                byte b3  = file.readByte();
                byte b4 = file.readByte();
                this.VehicleCount  = (unsignedByteToInt(b3) * base256) + unsignedByteToInt(b4);

                this.VehicleSize = file.readByte();

                // read the encoded expiration date
                for (int i = 0; i < 10; i++)
                {
                    byte b5 = file.readByte();
                    int j;
                    // j stays 12 for an unknown byte; unknown bytes and the mapped space both
                    // become ' ' and are dropped, so the date text can be shorter than 10
                    // characters.
                    for (j =0; j < 12; j++) if (cInCharacterSet[j] == b5) break;

                    char c;

                    if (j < 12)
                        c = cOutCharacterSet[j];
                    else
                        c = ' ';

                    if (c != ' ')
                        expDate.append(c);
                }

                // The exact text 1/1/1111 marks a file that never expires and skips the date
                // check.
                if (expDate.toString().compareTo("1/1/1111") == 0)
                    Valid = true;
                else
                {
                    Date expirationDate;

                    try
                    {
                        // An empty decoded date falls back to the current time; text that does not
                        // parse as MM/dd/yyyy makes the file invalid.
                        expirationDate = (expDate.length() > 0)? (new SimpleDateFormat("MM/dd/yyyy",Locale.US)).parse(expDate.toString()):today;
                    }
                    catch (ParseException parseException)
                    {
                        Valid = false;
                        return;
                    }

                    // Whole days between the two dates in either direction; e.g. dates 31 days
                    // apart give 31 > 30 and the file is rejected, while 30 days apart is
                    // accepted.
                    long daysDiff =  Math.abs((expirationDate.getTime() - XlatDate.getTime()) / (24 * 60 * 60 * 1000)) ;
                    if (daysDiff > 30)
                    {
                        Valid = false;
                        return;
                    }
                }

                // Skip the ParentCount zero-terminated parent names that follow; they are not used.

                expDate.setLength(0);
                // i only advances on a zero byte, so this consumes exactly ParentCount terminated
                // names.
                for (int i = 0; i < this.ParentCount;)
                {
                    byte b5 = file.readByte();
                    if (b5 == 0)
                        i++;
                }

                expDate.setLength(0);
                int i = 0;
                // Each category is a parent id byte followed by a zero-terminated name; the next
                // parent id is read right after each terminator.
                BBSubCategory SubCategory = new BBSubCategory();
                SubCategory.ParentID = file.readByte();

                while (i < this.ColorCategoryCount)
                {
                    byte b5 = file.readByte();
                    if (b5 == 0)
                    {
                        SubCategory.Name = expDate.toString();
                        this.ColorCategories.add(SubCategory);

                        SubCategory = new BBSubCategory();
                        // After the last name this reads one byte past the categories, which the -
                        // 1 below steps back over.
                        SubCategory.ParentID = file.readByte();
                        expDate.setLength(0);

                        i++;
                    }
                    else
                        expDate.append((char)b5);
                }

                this.OffsetToVehicles = file.getFilePointer() - 1;  // Offset is the position of 1st char.
                // Jumps past all vehicle records to the word table header: a 2-byte word count and
                // a 3-byte word text offset.
                file.seek(this.OffsetToVehicles + (this.VehicleCount * this.VehicleSize));

                b1  = file.readByte();
                b2  = file.readByte();

                this.WordCount  = (int)((unsignedByteToInt(b1) * base256) + unsignedByteToInt(b2));

                b3  = file.readByte();
                b4  = file.readByte();
                byte b5  = file.readByte();

                this.OffsetToWords  = (unsignedByteToInt(b3) * base65536) + (unsignedByteToInt(b4) * base256) + unsignedByteToInt(b5);
                // Color entry offsets are relative to the byte just after the WordCount 3-byte
                // word index entries.
                this.OffsetToColors = file.getFilePointer() + (this.WordCount * 3);

                this.WordIndex = new long [this.WordCount];

                for (int idx = 0; idx < this.WordCount; idx++)
                {
                    b1 = file.readByte();
                    b2 = file.readByte();
                    b3 = file.readByte();

                    // 24-bit big-endian offset, e.g. bytes 0x01, 0x00, 0x05 give 65536 + 5 =
                    // 65541.
                    this.WordIndex[idx] = (unsignedByteToInt(b1) * base65536) + (unsignedByteToInt(b2) * base256) + unsignedByteToInt(b3);
                }

                file.close();
            }
            catch (IOException ioException)
            {
                Found = false;
                Valid = false;
            }

            return;
        }

        /**
         * Returns the category names in file order, or throws when the constructor failed;
         * FilesNotFoundException is checked before ExpiredFileException.
         */
        protected Vector getColorCategories() throws FilesNotFoundException,  ExpiredFileException
        {
            Vector retVal = new Vector();

            if (!Found)
                throw new FilesNotFoundException("Colors File not found");

            else if (!Valid)
                throw new ExpiredFileException("Expired Colors File");

            else
                for (int i = 0; i < ColorCategoryCount; i++)
                    retVal.add(((BBSubCategory)this.ColorCategories.get(i)).Name);

            return retVal;
        }

        /**
         * Returns one map per color entry of the vehicle matching yearCode and groupNum, with keys
         * Category, Description and Colors. An empty ColorCategory returns every entry; otherwise
         * only entries whose category name matches case-insensitively are kept. Throws
         * ColorsNotFoundException when no record matches.
         */
        protected Vector getColors(String yearCode, int groupNum, String ColorCategory) throws  FilesNotFoundException, ExpiredFileException, ColorsNotFoundException, IOException
        {
            Vector retVal = new Vector();

            if (!Found)
                throw new FilesNotFoundException("Colors File not found");
            else if (!Valid)
                throw new ExpiredFileException("Expired Colors File");

            else  // binary search the vehicle records for the requested year code and group
            {
                BBSubCategory SubCategory;
                StringBuffer WordBuffer = new StringBuffer();
                StringBuffer ColorBuffer = new StringBuffer();
                LinkedHashMap colorEntry = null;
                Vector ColorVector = null;

                RandomAccessFile file = new RandomAccessFile(this.FileName, "r");
                long mid = 0;
                long lastMid = 0;
                // Local search flag; the field of the same name is not changed by this method.
                boolean Found = false;
                long begin = 0;
                long end = this.VehicleCount;


                while (!Found)
                {
                    // begin moves to mid rather than past it, so the search ends when the range is
                    // empty or the midpoint repeats; e.g. begin 0 and end 5 give mid 2.
                    if (end == begin)
                    {
                        file.close();
                        throw new ColorsNotFoundException();
                    }

                    mid = (end - begin)/2 + begin;

                    if (mid == lastMid)
                    {
                        file.close();
                        throw new ColorsNotFoundException();
                    }

                    // Record layout: a one-character year code, a two-byte group, a three-byte
                    // color offset and a one-byte color count. Records are sorted by year code,
                    // then by group.
                    file.seek((mid * this.VehicleSize) + this.OffsetToVehicles);

                    StringBuffer sb = new StringBuffer();
                    String code = sb.append((char)file.readByte()).toString();

                    byte b1 = file.readByte();
                    byte b2 = file.readByte();

                    long group =  (unsignedByteToInt(b1) * base256) + unsignedByteToInt(b2);

                    // Compares the one-character code as a string first, then the group number,
                    // matching the record sort order.
                    if ( (code.compareTo (yearCode)  > 0) || ((code.compareTo (yearCode)  == 0) && (group > groupNum) ))
                        end = mid;
                    else if ( (code.compareTo (yearCode)  < 0) || ((code.compareTo (yearCode)  == 0) && (group < groupNum) ))
                        begin = mid;
                    else
                        Found = true;

                    lastMid = mid;
                }

                // The pointer now sits just after the group bytes, so these are the record's color
                // offset and color count.
                byte b1 = file.readByte();
                byte b2 = file.readByte();
                byte b3 = file.readByte();

                long cIdx = this.OffsetToColors + ( (unsignedByteToInt(b1) * base65536) + (unsignedByteToInt(b2) * base256) + (unsignedByteToInt(b3)));

                byte totalColors = file.readByte();

                for (int idx = 0; idx < totalColors; idx++)
                {
                    file.seek(cIdx);

                    cIdx = cIdx + 2;

                    b1 = file.readByte();
                    b2 = file.readByte();

                    long catNum =  (unsignedByteToInt(b1) * base256) + unsignedByteToInt(b2);
                    // The 16-bit value packs category and word count, e.g. 70 gives category index
                    // 70 / 32 - 1 = 1 and 70 % 32 = 6 words.
                    long cat = (catNum / 32);
                    cat = cat - 1;

                    this.WordCount = (int)(catNum % 32);

                    SubCategory = (BBSubCategory)this.ColorCategories.get((int)cat);

                    // A non-matching category skips its 2-byte word numbers so cIdx reaches the
                    // next entry.
                    if ((ColorCategory.length() != 0) && (ColorCategory.toLowerCase().compareTo (SubCategory.Name.toLowerCase())  != 0))
                        cIdx = cIdx + (this.WordCount * 2);

                    else
                    {
                        colorEntry = new LinkedHashMap();
                        ColorVector = new Vector();

                        colorEntry.put("Category",  SubCategory.Name);

                        WordBuffer.setLength(0);
                        ColorBuffer.setLength(0);

                        for (int wcIdx = 0; wcIdx < this.WordCount; wcIdx++)
                        {
                            byte localB1;
                            byte localB2;
                            long localWIdx;
                            char letter;
                            boolean AttachHTML = false;

                            file.seek(cIdx);

                            localB1 = file.readByte();
                            localB2 = file.readByte();

                            // The word number indexes WordIndex, whose value plus OffsetToWords
                            // locates the zero-terminated word text.
                            localWIdx = this.WordIndex[(unsignedByteToInt(localB1) * 256) + unsignedByteToInt(localB2)];

                            cIdx = cIdx + 2;
                            file.seek(localWIdx + this.OffsetToWords);

                            letter = (char)file.readByte();

                            // Words starting with '#' are collected whole, including the '#', into
                            // the Colors list; other words are joined with spaces into
                            // Description.
                            if (letter == '#')
                                AttachHTML = true;

                            if (wcIdx > 0)
                            {
                                if (!AttachHTML)
                                    WordBuffer.append(" ");
                            }

                            while (letter != '\0')
                            {
                                if (AttachHTML)
                                    ColorBuffer.append(letter);
                                else
                                    WordBuffer.append(letter);

                                letter = (char)file.readByte();
                            }

                            if (AttachHTML)
                            {
                                ColorVector.add(ColorBuffer.toString());
                                // A fresh buffer for each '#' word keeps each color string
                                // separate.
                                ColorBuffer = new StringBuffer();
                            }
                        }

                        colorEntry.put("Description",  WordBuffer.toString());
                        colorEntry.put("Colors",  ColorVector);

                        retVal.add(colorEntry);
                    }
                }


                file.close();
            }





            return retVal;
        }

        private int unsignedByteToInt(byte b)
        {
            // Masks off sign extension, so byte -1 becomes 255.
            return b & 0xFF;
        }

    }
