/*
 * Loads the mileage adjustment rows for one vehicle from a binary file and selects the row that
 * fits a given mileage. A get call caches the year and category keys and fills MileageVector. For
 * most data it uses retrieveMileage, a binary search by year followed by a forward scan of fixed
 * 26-byte records. For Canadian data it uses retrieveCanadianMileage, which computes a single row
 * from a per-model percentage and age thresholds. setMileage then marks the matching row and
 * copies its five amounts into the fields the getters return. setCanadianData must follow the
 * constructor, because it replaces the file name the constructor stored.
 */
package com.pririlin;

import com.pririlin.Utils.PlatformUtils;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Vector;

final class BBMileage
{
   /**
    * The unprefixed amounts are the ones selected for the current mileage, copied from the matched
    * row by setMileage, with -1 meaning the row held N/A. Miles is the mileage last selected. The
    * M-prefixed fields are staging values, filled while a row is decoded and then read by
    * BuildMileageVector.
    */
   private long XClean,Average,Rough,Loan,Clean,Miles,      //miles to apply the mileage adjustments for
           MRough,MAverage,MClean,MXClean,MLoan;        //mileage adjustments to apply
   /**
    * MileageRecLen is the byte size of one non-Canadian record. The other two values are
    * multipliers that join big-endian bytes, so bytes a, b, c give a*65536+b*256+c.
    */
   private long MileageRecLen = 26, Long65536 = 65536, Long256 = 256;
   /**
    * VINYear, MileageCat and FullYear hold the keys of the rows now loaded, so get can tell when
    * the file must be read again.
    */
   private String MileageFName = "file12.bbx", VINYear="",MileageCat="",FullYear="", Path;
   /**
    * Rows are LinkedHashMaps of strings keyed BeginRange, EndRange, XClean, Clean, Average, Rough,
    * FinAdv and Matched; null means nothing is loaded.
    */
   private Vector MileageVector;
   /**
    * NewestFiles selects the layout with a 3-byte count at offset 10 and a stored 4-digit year per
    * record; the constructor sets it true.
    */
   private boolean IsCanadian, NewestFiles = false;


   /**
    * Adds the platform separator when it is missing, so later code can join Path and a file name
    * directly.
    */
   protected BBMileage(String fPath, String fName)   {
      Path = fPath;
      if (!Path.endsWith(File.separator)) Path += File.separator;
      MileageFName = fName;
      NewestFiles = true;
   } // BBMileage

   /**
    * Overwrites the file name passed to the constructor with one of two fixed names, so call it
    * after construction and before the first get.
    */
   protected void setCanadianData(boolean isCanadian)   {
      IsCanadian = isCanadian;
      if (IsCanadian) MileageFName = "file12.cbx";
      else MileageFName = "file12.bbx";
   } // setCanadianData

   /**
    * -1 is the in-memory marker for a missing amount; it is written as "N/A" here and
    * getMileageAdjustment turns it back into -1.
    */
   private String MileageValueToString(long mValue)   {
      return (mValue != -1) ? Long.toString(mValue) : "N/A";
   } // MileageValueToString

   protected long getXClean()   {return XClean;}
   protected long getClean()	{return Clean;}
   protected long getAverage() {return Average;}
   protected long getRough()  {return Rough;}
   protected long getLoan()   {return Loan;}

   /**
    * Leaves Miles and the cached keys untouched; the null vector alone makes the next get or
    * setMileage read the file again.
    */
   protected void clear() {
      Loan = Rough = Average = Clean = XClean = 0;
      MileageVector = null;
   } // clear

   /**
    * Any text other than "N/A" or a number makes Long.parseLong throw NumberFormatException.
    */
   private long getMileageAdjustment(String data)   {
      return (!data.equals("N/A")) ? Long.parseLong(data) : -1;
   } // getMileageAdjustment

   /**
    * Walks every row and marks each Y or N, and the last row also takes any mileage above its end.
    * Amounts are copied from each matching row in turn, so with overlapping ranges the last match
    * wins, and with no match the fields keep their earlier values. Example: with rows 0-10000 and
    * 10001-20000 and a mileage of 25000, only the second row matches, through the overflow case.
    */
   protected void setMileage(long mileage) throws IOException, FilesNotFoundException   {
      long begin,end;
      LinkedHashMap lhm;
      int mIdx;

      // This get reaches setMileage again with the old Miles, so rows and amounts exist before the
      // loop below reselects for the new mileage.
      if (MileageVector == null) get(VINYear,MileageCat,FullYear);
      // Canadian data holds one row, for the mileage it was read with, so another mileage reads it again.
      if (IsCanadian && Miles != mileage) retrieveCanadianMileage(VINYear,MileageCat,mileage);
      if (Miles != mileage) Miles = mileage;
      for (mIdx=0;mIdx<MileageVector.size();mIdx++) {
         lhm = (LinkedHashMap)MileageVector.get(mIdx);
         begin = Long.parseLong(lhm.get("BeginRange").toString());
         end   = Long.parseLong(lhm.get("EndRange").toString());
         // && binds tighter than ||, so the overflow case applies only to the last row and only
         // above its end; a mileage below the first row's begin matches nothing.
         if ((Miles >= begin && Miles <= end) || mIdx == (MileageVector.size()-1) && Miles > end) {
            XClean = getMileageAdjustment(lhm.get("XClean").toString());
            Clean = getMileageAdjustment(lhm.get("Clean").toString());
            Average = getMileageAdjustment(lhm.get("Average").toString());
            Rough = getMileageAdjustment(lhm.get("Rough").toString());
            Loan = getMileageAdjustment(lhm.get("FinAdv").toString());
            // The flags are written into the same maps that get returns, so a caller holding that
            // Vector sees the selection change.
            lhm.put("Matched","Y");
         }
         else {
            lhm.put("Matched","N");
         }
      }// for mIdx
   } // setMileage

   /**
    * Returns the cached rows without reselecting when they are already loaded; only an empty cache
    * triggers a load with the stored keys and Miles.
    */
   protected Vector get() throws IOException,FilesNotFoundException   {
      if (MileageVector == null) get(VINYear,MileageCat, Miles,FullYear);
      return MileageVector;
   } // Vector get

   /**
    * Each shorter overload fills its missing arguments from the cached Miles and FullYear, so a
    * call without a mileage reuses the last one.
    */
   protected Vector get(String year, String mileageCat) throws IOException,FilesNotFoundException   {
      return get(year,mileageCat, Miles,FullYear);
   } // Vector get

   protected Vector get(String year, String mileageCat,String fullYear) throws IOException,FilesNotFoundException   {
      return get(year,mileageCat, Miles,fullYear);
   } // Vector get

   protected Vector get(String year, String mileageCat, long mileage) throws IOException,FilesNotFoundException   {
      return get(year,mileageCat, mileage,FullYear);
   } // Vector get

   /**
    * Canadian rows are recomputed on every call because they depend on the mileage. Other rows are
    * reread only when nothing is cached or any of the three keys changed; otherwise only the row
    * selection runs.
    */
   protected Vector get(String year, String mileageCat, long mileage,String fullYear) throws IOException,FilesNotFoundException   {
      if (IsCanadian) {
         VINYear = year;
         MileageCat = mileageCat;
         retrieveCanadianMileage(year,mileageCat,mileage);
         }
      else {
         if (MileageVector == null || !mileageCat.equals(MileageCat) || !year.equals(VINYear) || !fullYear.equals(FullYear)) {
            VINYear = year;
            MileageCat = mileageCat;
            FullYear = fullYear;
            retrieveMileage(year,mileageCat,fullYear);
         }
      }
      // For Canadian data Miles still holds the previous value here, so setMileage reads the file
      // again when the mileage differs.
      setMileage(mileage);
      return MileageVector;
   } // Vector get

   /**
    * Maps a one-character year code to its index in VinCode plus 1980, adding 30 when that year
    * lies 16 or more years before the clock year. For example, code A is index 0, which gives
    * 1980, and with a clock year of 1996 or later it returns 2010. An unknown code returns -1.
    */
   private int VinYear2ModelYear(String year) {
      int y=0;
      String[] VinCode={"A","B","C","D","E","F","G","H","J","K","L","M","N","P","R","S","T","V","W","X","Y","1","2","3","4","5","6","7","8","9"};
     Date today;
     Calendar todayCal = Calendar.getInstance();
     /* The VIN year codes map to model years 1980 to 2009 and repeat every 30 years.
       * A model year that is 16 or more years in the past is taken from the next
       * 30 year cycle instead.
       */
     today = new Date();
     todayCal.setTime(today);
     int thisCalender = todayCal.get(Calendar.YEAR);
     for(y=0; y<30; y++) {
       if(VinCode[y].equals(year)){
         int tempYear = y+1980;
         if((thisCalender - tempYear) >= 16){
           return tempYear + 30;
         }
         return tempYear;
       }
     }
     return -1;
   }

   /**
    * Builds at most one row, ranging from mileage to mileage and already marked Y. The file holds
    * a table of model codes with percentage frequencies, then a table of age records with four
    * mileage thresholds. Ages outside 0 to 13, models with no frequency and ages with no record
    * leave the vector empty but not null.
    */
   private void retrieveCanadianMileage(String vinYear,String model,long mileage) throws IOException,FilesNotFoundException
   {
      File xFile;
      RandomAccessFile mileageFile;
      long numModelRec,numYrRanges;
      long tempLong;
      int modelFreq=0;
      int n, freq,year=0, age,thisCalender;
      byte[] mRec=new byte[13];
      StringBuffer MC;
      Date today;
      Calendar todayCal = Calendar.getInstance();

      today = new Date();
      todayCal.setTime(today);
      thisCalender = todayCal.get(Calendar.YEAR);

      //reset mileage amts
      MXClean = MClean = MAverage = MRough = MLoan = 0;

      // A -1 from an unknown code gives an age far above 13, so the file is not opened.
      year = VinYear2ModelYear(vinYear);

      age = thisCalender -  year;

      // clear zeroes the selected amounts, and the new empty Vector marks the data as loaded even
      // if no row is added.
      clear();
      MileageVector = new Vector();
      if ((age <= 13) && (age >= 0))   {
         xFile = new File(Path + MileageFName);
         if (!xFile.exists()) throw new FilesNotFoundException(Path + MileageFName);
         mileageFile = new RandomAccessFile(xFile,"r");
         // The newest layout has a 3-byte count at offset 10, so bytes 0, 1, 44 give 256+44 = 300
         // model records. The older layout has a 2-byte count at offset 0.
         if (NewestFiles) {
            mileageFile.seek(10);
            int a = mileageFile.readByte();
            int b = mileageFile.readByte();
            int c = mileageFile.readByte();
            numModelRec = (unsignedByteToInt((byte)a) * Long65536) + (unsignedByteToInt((byte)b) * Long256) + unsignedByteToInt((byte)c);
         } else {
            int a = mileageFile.readByte();
            int b = mileageFile.readByte();
            numModelRec = (unsignedByteToInt((byte)a) * Long256) + unsignedByteToInt((byte)b);
         }

         modelFreq = 0;
         // find the mileage frequency
         for (n=0;n<numModelRec;n++)   {
            // Every 2-byte model record is read, even after a match, so the pointer ends on the
            // age-table count; a repeated code keeps the last frequency.
            MC = new StringBuffer().append((char)mileageFile.readByte());
            freq = mileageFile.readByte();
            if (MC.toString().compareTo(model) ==0) modelFreq=freq;
         } // for n

         // don't do anything if there isn't a frequency for this model
         if (modelFreq == 0) {
            mileageFile.close();
            return;
         }

         // Count of the 13-byte age records, which follow the model table directly.
         if (NewestFiles) {
            int a = mileageFile.readByte();
            int b = mileageFile.readByte();
            int c = mileageFile.readByte();
            numYrRanges = (unsignedByteToInt((byte)a) * Long65536) + (unsignedByteToInt((byte)b) * Long256) + unsignedByteToInt((byte)c);
         } else {
            int a = mileageFile.readByte();
            int b = mileageFile.readByte();
            numYrRanges = (unsignedByteToInt((byte)a) * Long256) + unsignedByteToInt((byte)b);
         }

         boolean found = false;
         long cLess=0,rLess=0,cBook=0,rBook=0;
         // Reads records until one matches the age; byte 0 is the age, followed by four 3-byte
         // big-endian thresholds.
         for (n=0;n<numYrRanges && !found;n++)   {
            mileageFile.read(mRec);
            if (mRec[0]==age) {
               cLess = (unsignedByteToInt(mRec[1]) * Long65536) + (unsignedByteToInt(mRec[2]) * Long256) + unsignedByteToInt(mRec[3]);
               rLess = (unsignedByteToInt(mRec[4]) * Long65536) + (unsignedByteToInt(mRec[5]) * Long256) + unsignedByteToInt(mRec[6]);
               cBook = (unsignedByteToInt(mRec[7]) * Long65536) + (unsignedByteToInt(mRec[8]) * Long256) + unsignedByteToInt(mRec[9]);
               rBook = (unsignedByteToInt(mRec[10]) * Long65536) + (unsignedByteToInt(mRec[11]) * Long256) + unsignedByteToInt(mRec[12]);
               found = true;
            }
         } // for n

         // Each amount is the miles over a threshold times the frequency, divided by 100 and then
         // negated. For example, 120000 miles with rBook 100000 and frequency 5 gives 20000*5/100
         // = 1000, so MRough is -1000. At or below a threshold the amount stays 0.
         if (found) {
            // now find the adjustment
            tempLong = mileage - rBook;
            if (tempLong > 0) MRough = tempLong * modelFreq/100*-1;
            tempLong = mileage - cBook;
            if (tempLong > 0) {
               MAverage = tempLong * modelFreq/100*-1;
               // The loan amount uses the Average threshold rather than one of its own.
               MLoan  = MAverage;
            }
            tempLong = mileage - rLess;
            if (tempLong > 0)  MClean = tempLong * modelFreq/100*-1;
            tempLong = mileage - cLess;
            if (tempLong > 0) MXClean = tempLong * modelFreq/100*-1;

            // The range is the single mileage, so setMileage matches it exactly.
            BuildMileageVector(mileage,mileage,"Y");
         } // if (found)
         mileageFile.close();
      } // if ((age <= 13) && (age >= 0))
   } // retrieveCanadianMileage

   /**
    * Copies the current M-prefixed staging amounts into a new row and appends it, so callers must
    * set those amounts and create MileageVector first.
    */
   private void BuildMileageVector(long lowEnd, long highEnd, String matched)   {
      LinkedHashMap lhm = new LinkedHashMap();
      lhm.put("BeginRange",Long.toString(lowEnd));
      lhm.put("EndRange",Long.toString(highEnd));
      lhm.put("XClean", MileageValueToString(MXClean));
      lhm.put("Clean",MileageValueToString(MClean));
      lhm.put("Average",MileageValueToString(MAverage));
      lhm.put("Rough",MileageValueToString(MRough));
      lhm.put("FinAdv",MileageValueToString(MLoan));
      lhm.put("Matched",matched);
      MileageVector.add(lhm);
   } // BuildMileageVector

   /**
    * Relies on records being sorted by year. A binary search finds one record of the requested
    * year, the code steps back to the first record of that year, and a forward scan through that
    * year keeps the records whose model key equals the category.
    */
   private void retrieveMileage(String VinYear,String model,String FullYear) throws IOException,FilesNotFoundException
   {
      File mFile;
      RandomAccessFile mileageFile;
      long origPtr,ptr,mCnt,upper,lower,lowFile;
      String VinKey="",strCdy="";
      long tempLong;
      boolean found;

      //reset mileage amts
      MXClean = MClean = MAverage = MRough = MLoan = 0;

      mFile = new File(Path + MileageFName);
      // The check runs before clear, so a missing file leaves the previously loaded rows in place.
      if (!mFile.exists()) throw new FilesNotFoundException(Path + MileageFName);
      clear();
      MileageVector = new Vector();

      // These returns come after the empty Vector is created, so a missing key yields an empty,
      // non-null vector.
      if (VINYear == null) return;
      if (NewestFiles && FullYear ==null) return;

      mileageFile = new RandomAccessFile(mFile,"r");

      // The newest layout has a 3-byte count at offset 10 with records from offset 13; the older
      // layout has a 2-byte count at 0 with records from offset 2.
      if (NewestFiles) {
         mileageFile.seek(10);
         int a = mileageFile.readByte();
         int b = mileageFile.readByte();
         int c = mileageFile.readByte();
         mCnt = (unsignedByteToInt((byte)a) * Long65536) + (unsignedByteToInt((byte)b) * Long256) + unsignedByteToInt((byte)c);
         origPtr = 10;
         lowFile = 13;
      } else {
         int a = mileageFile.readByte();
         int b = mileageFile.readByte();
         tempLong=(unsignedByteToInt((byte)a)*256) ;
         mCnt= tempLong + unsignedByteToInt((byte)b);
         origPtr = 0;
         lowFile = 2;
      }
      mileageFile.seek(origPtr);

      // binary search for a record of the requested year
      lower = 0;
      // upper is exclusive; each midpoint index becomes the byte offset lowFile + ptr*26.
      upper = mCnt;               
      boolean inner = false;    
      ptr = 0;
      found = false;
      while(!found) {
         // An empty interval, or a midpoint that did not move, means the year is absent, and no
         // rows are built.
         if( upper == lower) {
            mileageFile.close();
            return;
         }
         long oldPtr = ptr;
         ptr = ((upper - lower)/2) + lower;
         if( ptr == oldPtr ) {
            mileageFile.close();
            return;
         }
         origPtr = (ptr * MileageRecLen) + lowFile;
         mileageFile.seek(origPtr);
         VinKey = String.valueOf((char)mileageFile.readByte());
         if (NewestFiles) {
            // The full year is a 2-byte number at record offset 23, padded to four digits so
            // string order matches numeric order; bytes 7 and 213 give 7*256+213 = 2005, which
            // becomes "2005".
            mileageFile.seek(origPtr+23);
            int a = mileageFile.readByte();
            int b = mileageFile.readByte();
            strCdy = PlatformUtils.LPad(Long.toString((unsignedByteToInt((byte)a) * 256) + unsignedByteToInt((byte)b)),4,'0');
            // origPtr stays on the matched record, which is where the backward walk starts.
            mileageFile.seek(origPtr);
            if(FullYear.compareTo(strCdy) == 0){
               found = true;
               inner = true;
             } else if (FullYear.compareTo(strCdy) > 0) {
               lower = ptr;
             } else {
               upper = ptr;
             }
         } else {
            if(VinYear.compareTo(VinKey) == 0){
              found = true;
              inner = true;
             } else if (VinYear.compareTo(VinKey) > 0) {
               lower = ptr;
             } else {
               upper = ptr;
             }
         }
       }
      // step back to the record before the first one of the requested year
      if (inner && (origPtr > 0)) {
         found = true;
         // Steps back one record at a time while the year still matches; it ends on the last
         // record of an earlier year or on the first record of the file.
         while (origPtr > lowFile && found != false) {
            origPtr -= MileageRecLen;
            mileageFile.seek(origPtr);
            VinKey = String.valueOf((char)mileageFile.readByte());
            if (NewestFiles) {
               mileageFile.seek(origPtr+23);
               int a = mileageFile.readByte();
               int b = mileageFile.readByte();
               strCdy = PlatformUtils.LPad(Long.toString((unsignedByteToInt((byte)a) * 256) + unsignedByteToInt((byte)b)),4,'0');
               mileageFile.seek(origPtr);
               found = FullYear.compareTo(strCdy) == 0;
            } else {
               found = VinYear.compareTo(VinKey) == 0;
            }
         } // while
         // Stopped at the first record with it still matching: the loop below advances first.
         if (found) origPtr -= MileageRecLen;
     }

      // Each pass advances one record before reading, so the scan starts on the first record of
      // the year; it stops at end of file or at the first record of another year.
      found = false;
      String mKey = "";
      while (!found) {
         try {
            origPtr += MileageRecLen;
            mileageFile.seek(origPtr);
            VinKey = String.valueOf((char)mileageFile.readByte());
            mKey = String.valueOf((char)mileageFile.readByte());
            if (NewestFiles) { 
               mileageFile.seek(origPtr+23);
               int a = mileageFile.readByte();
               int b = mileageFile.readByte();
               strCdy = PlatformUtils.LPad(Long.toString((unsignedByteToInt((byte)a) * 256) + unsignedByteToInt((byte)b)),4,'0');
               mileageFile.seek(origPtr);
           }
        } catch (EOFException e) {
            // strCdy and VinKey keep the previous record's values here, but found is already set,
            // so nothing more is decoded.
            found = true;
        }
        if (NewestFiles) {
         if (FullYear.compareTo(strCdy) != 0) {
               found = true;
              } 
         }
         else {
            if (VinYear.compareTo(VinKey) != 0) found = true;
         }

         // The year check moved the pointer back to the record start, so the two key bytes are
         // read again to leave it at offset 2, where the range fields begin.
         if (NewestFiles & !found) {
            VinKey = String.valueOf((char)mileageFile.readByte());
            mKey = String.valueOf((char)mileageFile.readByte());
         }

         if (!found & (model.compareTo(mKey) == 0)) {

            // From offset 2 the record holds the low and high ends as 3-byte big-endian values,
            // then five groups of a sign byte and a 2-byte amount.
            int a = mileageFile.readByte();
            int b = mileageFile.readByte();
            int c = mileageFile.readByte();
            long lowEnd = (unsignedByteToInt((byte)a) * Long65536) + (unsignedByteToInt((byte)b) * Long256) + unsignedByteToInt((byte)c);

            a = mileageFile.readByte();
            b = mileageFile.readByte();
            c = mileageFile.readByte();
            long highEnd = (unsignedByteToInt((byte)a) * Long65536) + (unsignedByteToInt((byte)b) * Long256) + unsignedByteToInt((byte)c);

            // Amounts are stored in steps of 25: a value under 999 is multiplied by 25 and negated
            // when the sign byte is 1, so 0,40 with sign 1 gives -1000; a value of 999 or more
            // becomes -1, shown as N/A.
            int sign = unsignedByteToInt(mileageFile.readByte());
            a = mileageFile.readByte();
            b = mileageFile.readByte();
            if (sign != 1) {
               MXClean = unsignedByteToInt((byte) a)*256 + unsignedByteToInt((byte)b);
               if (MXClean<999) {
                  MXClean = MXClean*25;
               } else {
                  MXClean = -1;
               }
            } else { // sign == 1
               MXClean = unsignedByteToInt((byte) a)*256 + unsignedByteToInt((byte)b);
               if (MXClean < 999) {
                  MXClean = MXClean*25 * -1;
               } else {
                  MXClean = -1;
               }
            }


            sign = unsignedByteToInt(mileageFile.readByte());
            a = mileageFile.readByte();
            b = mileageFile.readByte();
            if (sign != 1) {
               MClean = unsignedByteToInt((byte) a)*256 + unsignedByteToInt((byte)b);
               if (MClean<999) {
                  MClean = MClean*25;
               } else {
                  MClean = -1;
               }
            } else { //sign == 1
               MClean = unsignedByteToInt((byte) a)*256 + unsignedByteToInt((byte)b);
               if (MClean < 999) {
                  MClean = MClean*25 * -1;
               } else {
                  MClean = -1;
               }
            }


            sign = unsignedByteToInt(mileageFile.readByte());
            a = mileageFile.readByte();
            b = mileageFile.readByte();
            if (sign != 1) {
               MAverage = unsignedByteToInt((byte) a)*256 + unsignedByteToInt((byte)b);
               if (MAverage<999) {
                  MAverage = MAverage*25;
               } else {
                  MAverage = -1;
               }
            } else { // sign==1
               MAverage = unsignedByteToInt((byte) a)*256 + unsignedByteToInt((byte)b);
               if (MAverage < 999) {
                  MAverage = MAverage*25 * -1;
               } else {
                  MAverage = -1;
               }
            }

            sign = unsignedByteToInt(mileageFile.readByte());
            a = mileageFile.readByte();
            b = mileageFile.readByte();
            if (sign != 1) {
               MRough = unsignedByteToInt((byte) a)*256 + unsignedByteToInt((byte)b);
               if (MRough<999) MRough = MRough*25;
               else MRough = -1;
            } else { // sign==1
               MRough = unsignedByteToInt((byte) a)*256 + unsignedByteToInt((byte)b);
               if (MRough < 999) MRough = MRough*25 * -1;
               else MRough = -1;
            }

            // Unlike the other four amounts, an out-of-range loan amount becomes 0, so it shows as
            // 0 instead of N/A.
            sign = unsignedByteToInt(mileageFile.readByte());
            a = mileageFile.readByte();
            b = mileageFile.readByte();
            if (sign != 1) {
               MLoan = unsignedByteToInt((byte) a)*256 + unsignedByteToInt((byte)b);
               if (MLoan<999) MLoan = MLoan*25;
               else MLoan = 0;
            } else { // sign==1
               MLoan = unsignedByteToInt((byte) a)*256 + unsignedByteToInt((byte)b);
               if (MLoan < 999) MLoan = MLoan*25 * -1;
               else MLoan = 0;
            }


            // Rows are added in file order and start unmatched; setMileage marks the selection.
            BuildMileageVector(lowEnd,highEnd,"N");
         } // if mKey == model
      } // while !found

      mileageFile.close();
   } // retrieveMileage

   /**
    * Masks off sign extension so each byte gives 0 to 255; for example, -43 becomes 213.
    */
   private int unsignedByteToInt(byte b) {
      return b & 0xFF;
   }
} // BBMileage
