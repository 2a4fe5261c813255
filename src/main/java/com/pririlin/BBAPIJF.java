package com.pririlin;

import com.pririlin.Utils.PlatformUtils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Reads vehicle data from fixed-length record files under Path. Call setPath before anything else.
 * Per-call results (VIN slots, mileage, add/deducts) live in fields shared by all calls, so one
 * instance should serve one caller at a time. Multi-byte numbers are assembled big-endian from
 * unsigned bytes.
 */
public final class BBAPIJF {

    private static final String Version = "BBAPIJF Version 2.2.2 Copyright Example Publishing 2010";

    // System Fields:
    private String IniPath;
    private String Path;

    private RegistrationInfo _RegistrationInfo;
    /**
     * Powers of 256 used to assemble big-endian numbers from single bytes.
     */
    final private long Long16777216 = 16777216L;
    final private long Long65536 = 65536L;
    final private long Long256 = 256L;
    final private long YearsRecLen = 5L;
    final private long MakesRecLen = 16L;
    final private long ModelsRecLen = 21L;
    final private long SeriesRecLen = 21L;
    final private long StylesRecLen = 21L;
    /**
     * One description record, 101 bytes; outputVehicle lists its fields.
     */
    final private long DescriptionsRecLen = 101L;
    private long FirstValuesAvgRoughRecLen = 12L;
    final private long UVCRecLen = 7L;
    final private long Version2VINRecLen = 16L;
    final private long Version3VINRecLen = 17L;
    /**
     * 0 until the VIN file version has been read.
     */
    private long VINRecLength = 0L;
    final private long PIRecLen = 21L;
    private long EngineRecLen = 51L;
    final private long YearMakeRecLen = 5L;
    private long VINADRecLen = 5L;
    /**
     * getVINRecCount sets this to 14: ten header bytes plus a four-byte count.
     */
    private long VINRecOffset = 4L;
    /**
     * The first description record in newest files: ten header bytes plus a three-byte count.
     */
    private long DescFileOffset = 13L;
    final private int ClassRecLen = 25; 
    final private int ModelNumberIndexRecLen = 13;
    final private int ModelNumberRecLen = 12;
    final private int ClassYearMakeRecLen = 5;

    // Constant Fields:
    final private String UserProfileFName = "BBAPIP.ini";
    final private String HitCountFName = "BBAPI.ini";
    private String YearMakeFName = "file01.bbx";
    private String YearFName = "file02.bbx";
    private String MakeFName = "file03.bbx";
    private String ModelFName = "file04.bbx";
    private String SeriesFName = "file05.bbx";
    private String StyleFName = "file06.bbx";
    private String StatesFName = "file07.bbx";
    private String AddDeductsFName = "file08.bbx";
    private String DescFName = "file83.bbx";
    private String MileageFName = "file12.bbx";
    private String VINFName = "file13.bbx";
    private String UVCFName = "file21.bbx";
    private String PIFName = "file15.bbx";
    private String EngineFName = "file16.bbx";
    private String DateFName = "file17.bbx";
    private String VINADFName = "file20.bbx";
    private String ClassFName = "file23.bbx";
    private String StdEquipFName = "file30.bbx";
    private String ColorsFName = "file31.bbx";
    private String ModelNumberIndexFName = "file24.bbx";
    private String ModelNumberFName = "file25.bbx";
    private String ClassYearMakeFName = "file26.bbx";
    private String ResMilesFile = "file27.bbx";
    private String FirstValuesAvgRoughFName = "file09calc.bbx";

    // Member Fields:
    private BBAddDeducts myAddDeducts;
    private BBStdEquip myStdEquip;
    private BBColors myColors;
    private BBMileage vMileage;
    private boolean _HitCountsOff = false;
    private boolean doCACCalc = false;
    private boolean _loadAddDeducts = false;
    private boolean _loadMileage = false;
    private boolean _loadStdEquip = false;
    private boolean _loadColors = false;
    /**
     * Selects the newest layout, with counts at offset 10. Nothing in this class clears it.
     */
    private boolean NewestFiles = true;
    private boolean _loadFirstValuesAvgRough = false;
    /**
     * One slot per month, January at index 0, as read from and written to the hit-count file.
     */
    private monthCount[] mCount = new monthCount[12];
    /**
     * Room for up to 20 descriptions that one VIN can point to.
     */
    private VINData[] VINIds = new VINData[20];
    private boolean autoVINAddDeduct = true;
    /**
     * "NT" means no US regional adjustment, and "CN" the same for Canadian data.
     */
    private String StateAbbrev = "NT";
    private long CarRegionID = 1;
    private long TruckRegionID = 1;
    private boolean CanadianData = false;
    /**
     * Lookup tables cached by file name for the lifetime of the object.
     */
    private HashMap Descriptions = new HashMap();
    private ArrayList VINlist = new ArrayList();
    private BBCalc myBBCalc = new BBCalc();

    public boolean getCanadianData() {
        return CanadianData;
    }

    public boolean getHitCountOff()
    {
        return _HitCountsOff;
    }

    public void setHitCountOff(boolean offOn)
    {
        _HitCountsOff = offOn;
    }

    /**
     * Requires setPath first, because the mileage object updated here is created there. Every data
     * file name except the calc and residual-miles files gets the ".cbx" or ".bbx" extension by
     * replacing everything after the first dot, e.g. "file03.bbx" becomes "file03.cbx". Cached
     * tables are keyed by file name, so each extension gets its own entries. Failures reloading
     * equipment and colors are ignored, leaving the previous objects in place.
     */
    public void setCanadianData(boolean CanadianDataOn) throws FilesNotFoundException, DrillDownException,
                                                               IOException {
        String Ext;

        CanadianData = CanadianDataOn;

        if (CanadianData == true) {
            Ext = ".cbx";
            myBBCalc.setCanadianData(true);
            vMileage.setCanadianData(true);
        }
        else {
            Ext = ".bbx";
            myBBCalc.setCanadianData(false);
            vMileage.setCanadianData(false);
        }

        MileageFName = MileageFName.substring(0, MileageFName.indexOf('.')) + Ext;
        AddDeductsFName = AddDeductsFName.substring(0, AddDeductsFName.indexOf('.')) +
                          Ext;
        myAddDeducts = new BBAddDeducts(Path, AddDeductsFName);

        YearMakeFName = YearMakeFName.substring(0, YearMakeFName.indexOf('.')) +  Ext;
        YearFName = YearFName.substring(0, YearFName.indexOf('.')) +  Ext;
        MakeFName = MakeFName.substring(0, MakeFName.indexOf('.')) +  Ext;
        ModelFName = ModelFName.substring(0, ModelFName.indexOf('.')) +  Ext;
        SeriesFName = SeriesFName.substring(0, SeriesFName.indexOf('.')) +  Ext;
        StyleFName = StyleFName.substring(0, StyleFName.indexOf('.')) +  Ext;
        StatesFName = StatesFName.substring(0, StatesFName.indexOf('.')) +  Ext;
        DescFName = DescFName.substring(0, DescFName.indexOf('.')) +  Ext;
        VINFName = VINFName.substring(0, VINFName.indexOf('.')) +  Ext;
        UVCFName = UVCFName.substring(0, UVCFName.indexOf('.')) +  Ext;
        PIFName = PIFName.substring(0, PIFName.indexOf('.')) +  Ext;
        EngineFName = EngineFName.substring(0, EngineFName.indexOf('.')) +  Ext;
        DateFName = DateFName.substring(0, DateFName.indexOf('.')) +  Ext;
        VINADFName = VINADFName.substring(0, VINADFName.indexOf('.')) +  Ext;
        ClassFName = ClassFName.substring(0, ClassFName.indexOf('.')) +  Ext;
        StdEquipFName = StdEquipFName.substring(0, StdEquipFName.indexOf('.')) +  Ext;
        ColorsFName = ColorsFName.substring(0, ColorsFName.indexOf('.')) +  Ext;
        ModelNumberIndexFName = ModelNumberIndexFName.substring(0, ModelNumberIndexFName.indexOf('.')) +  Ext;
        ModelNumberFName = ModelNumberFName.substring(0, ModelNumberFName.indexOf('.')) +  Ext;
        ClassYearMakeFName = ClassYearMakeFName.substring(0, ClassYearMakeFName.indexOf('.')) +  Ext;

        // "CN" turns off regional adjustment for Canadian data and "NT" for US data, until
        // setStateAbbrev picks a state.
        if (CanadianData)
            StateAbbrev = "CN";
        else
            StateAbbrev = "NT";

        try {
            myStdEquip = new BBStdEquip(StdEquipFName, Path, this.getPubDate());
            myColors = new BBColors(ColorsFName, Path, this.getPubDate());
        } catch (Exception exception) {
        }
    }


    public static String getSerialNumber() throws RegistrationException {
        return RegistrationInfo.getSerialNumber();
    }

    public boolean getLoadAddDeducts() {
        return _loadAddDeducts;
    }    
    
    public boolean getLoadMileage() {
        return _loadMileage;
    }

    public boolean getLoadFirstValuesAvgRough() {
        return _loadFirstValuesAvgRough;
    }


    public boolean getLoadStdEquip() {
        return _loadStdEquip;
    }


    public boolean getLoadColors() {
        return _loadColors;
    }

    public void setLoadAddDeducts(boolean load) {
        _loadAddDeducts = load;
    }

    public void setLoadMileage(boolean load) {
        _loadMileage = load;
    }


    public void setLoadStdEquip(boolean load) {
        _loadStdEquip = load;
    }


    /**
     * Creates the color reader if setPath could not.
     */
    public void setLoadColors(boolean load) throws IOException,
    FilesNotFoundException, RegistrationIOException,
    RegistrationException {
        _loadColors = load;
        if (myColors == null)
            myColors = new BBColors(ColorsFName, Path, this.getPubDate());
    }

    
    /**
     * Only the exact code turns on the extra summary keys in outputVehicle, and any other value
     * turns them off. A null code throws.
     */
    public void setCAC(String code) {
        doCACCalc = code.equals("SEY");
    }
    
    public void setDownloadable(String code) throws RegistrationException,
                                                          RegistrationIOException {
        if (code.equals("SEY"))
            _RegistrationInfo.setUnLockCode("HruIIpI6pI8puHptup9E");
    }

    
    public String getUnLockCode()
    {
        return _RegistrationInfo.getUnLockCode();
    }

    
    /**
     * Requires setPath to have run.
     */
    public void setUnLockCode(String code) throws RegistrationException,
                                                          RegistrationIOException {
        if (Path == null)
            throw new RegistrationIOException("Invalid File Path");
        
        _RegistrationInfo.setUnLockCode(code);
    }


    /**
     * Adds a trailing separator. The registration profile and the hit-count file are read from
     * this folder.
     */
    public void setIniPath(String qPath) {
        IniPath = qPath;
        if (!IniPath.endsWith(File.separator) && !IniPath.endsWith("/"))
            IniPath = IniPath + File.separator;
        _RegistrationInfo = new RegistrationInfo(IniPath + UserProfileFName);
    }


    public String getPath() {
        return Path;
    }

    
    /**
     * Must run before any lookup. Adds a trailing separator, uses the same folder for the ini
     * files unless setIniPath ran first, and rebuilds the helper objects. Failures reading
     * equipment, colors or the VIN record length are ignored here; the VIN record length is read
     * again on first use.
     */
    public void setPath(String qPath) {
        Path = qPath;
        if (!Path.endsWith(File.separator) && !Path.endsWith("/"))
            Path = Path + File.separator;
        if (IniPath == null)
            setIniPath(Path);
        vMileage = new BBMileage(Path, MileageFName);
        vMileage.setCanadianData(CanadianData);
        myAddDeducts = new BBAddDeducts(Path, AddDeductsFName);
        try {
            myStdEquip = new BBStdEquip(StdEquipFName, Path, this.getPubDate());
            myColors = new BBColors(ColorsFName, Path, this.getPubDate());
            setVINRecLength();
        } catch (Exception e1) {
        }
    }


    /**
     * The hit counter is bumped only when something is found, as in the other list methods below.
     */
    public Vector getCategories(String parentName) throws FilesNotFoundException,
    ExpiredFileException {
        Vector CategoryVect = new Vector();
        CategoryVect = myStdEquip.getCategories(parentName);
        if (CategoryVect.size() > 0)
            IncrementHitCounter(1);
        return CategoryVect;
    }


    public Vector getColorCategories() throws FilesNotFoundException,
                                                     ExpiredFileException {
        Vector ColorCategoryVect = new Vector();
        ColorCategoryVect = myColors.getColorCategories();
        if (ColorCategoryVect.size() > 0)
            IncrementHitCounter(1);
        return ColorCategoryVect;
    }


    public Vector getStdEquip(String yearCode, int groupNum, String category,
                              String stateCode) throws FilesNotFoundException,
    StdEquipNotFoundException,
    ExpiredFileException,
    IOException {
        Vector StdVect = new Vector();
        StdVect = myStdEquip.getStdEquip(yearCode, groupNum, category);
        if (StdVect.size() > 0)
            IncrementHitCounter(4);
        return StdVect;
    }


    public Vector getColors(String yearCode, int groupNum, String category) throws FilesNotFoundException,
    ColorsNotFoundException,
    ExpiredFileException,
    IOException {
        Vector Colors = new Vector();
        Colors = myColors.getColors(yearCode, groupNum, category);
        if (Colors.size() > 0)
            IncrementHitCounter(5);
        return Colors;
    }


    /**
     * An empty abbreviation leaves the state and regions unchanged. Otherwise exactly one state
     * must match, or DrillDownException is thrown after StateAbbrev has already been replaced.
     */
    public void setStateAbbrev(String abbrev) throws FilesNotFoundException, IOException,
                                                     DrillDownException {
      
      if (abbrev.length() > 0)
      {
        StateAbbrev = abbrev;

        Vector StateInfo = getStates(StateAbbrev);

        if (StateInfo.size() == 1)
        {
            HashMap State = (HashMap) StateInfo.get(0);

            CarRegionID = Long.parseLong(State.get("CarRegion").toString());
            TruckRegionID = Long.parseLong(State.get("TruckRegion").toString());
        }
        else
            throw new DrillDownException("Invalid State Region Code");
      }
    }


    public String getStateAbbrev() {
        return StateAbbrev;
    }


    /**
     * Uses its own add/deduct object, so the one used by valuations keeps its state.
     */
    public Vector getAddDeducts(String yearCode, String GroupNum, String fullYear)
    throws FilesNotFoundException,
    IOException {
        BBAddDeducts myDeducts = new BBAddDeducts(Path, AddDeductsFName);
        return myDeducts.get(yearCode, GroupNum, fullYear);
    }


    /**
     * Reads the publication date from the start of the date file up to '~' or end of file, and
     * parses it as MM/dd/yyyy in the US locale. Returns null for an empty or unparseable date,
     * which the equipment and color readers then receive.
     */
    public Date getPubDate() throws IOException, FilesNotFoundException {

        char ch;

        StringBuffer sb = new StringBuffer(10);

        File fDate = new File(Path + DateFName);
        if (!fDate.exists())
          throw new FilesNotFoundException(Path + DateFName);

        RandomAccessFile DateFile = new RandomAccessFile(fDate, "r");

        DateFile.seek(0L);

        // The publication date is terminated by '~'
        while (true) {
          try {
            ch = (char)DateFile.readUnsignedByte();
            if (ch == '~')
              break;
            sb.append(ch);
          } catch (EOFException e) {
            break;
          }
        }

        DateFile.close();

        Date RetDate = null;

        try
        {
          if (sb.length() > 0)
            RetDate = new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(sb.toString());
        }
        catch (ParseException e)
        {

        }

        return RetDate;
    }


    /**
     * Creates the 20 slots on first use and resets them to id -1 afterwards, so slot contents from
     * one call do not leak into the next.
     */
    private void ClearVINIDs() {
        for (int i = 0; i < 20; i++) {
            if (VINIds[i] == null)
                VINIds[i] = new VINData();
            else
                VINIds[i].clear();
        }
    }


    public Vector getUVCValues(String URC, long Miles) throws IOException,
    UVCNotFoundException,
    FilesNotFoundException,
    InvalidUVCException,
    InvalidVINException,
    VINNotFoundException,
    RegistrationException,
    RegistrationIOException,
    ExpiredFileException {
        return getUVCValues(URC, Miles, null, null);
    }


    public Vector getUVCValues(String URC, long Miles,
                               ArrayList myAdds) throws IOException,
    UVCNotFoundException,
    FilesNotFoundException,
    InvalidUVCException,
    InvalidVINException,
    VINNotFoundException,
    RegistrationException,
    RegistrationIOException,
    ExpiredFileException {
        return getUVCValues(URC, Miles, myAdds, null);
    }


    /**
     * Valuation by a ten-character UVC. A 17- or 9-character VIN may be given to attach VIN data
     * and its add/deducts. Only the first VIN match is used.
     */
    public Vector getUVCValues(String URC, long Miles,
                               ArrayList myAdds, String VIN) throws IOException,
    UVCNotFoundException,
    FilesNotFoundException,
    InvalidVINException,
    VINNotFoundException,
    InvalidUVCException,
    RegistrationException,
    RegistrationIOException,
    ExpiredFileException {
        File fValues;
        RandomAccessFile Values;
        Vector ValuesVect = new Vector();
        VINData VINDat = null;

        _RegistrationInfo.CheckRegistration();

        ClearVINIDs();

        autoVINAddDeduct = false;

        if (VIN != null) {
            VIN = VIN.toUpperCase().trim();

            if (VIN.length() != 17 && VIN.length() != 9)
                throw new InvalidVINException();

            // Drops the ninth character of a 17-character VIN, as getVINValues does, leaving nine.
            retrieveVINId(VIN.length() == 17 ? VIN.substring(0, 8) +
                          VIN.substring(9, 10) :
                          VIN);
            VINDat = VINIds[0];
            autoVINAddDeduct = true;
        }

        URC = URC.trim();
        if (URC.length() != 10)
            throw new InvalidUVCException();


        // BB Value file ------------------------------------------------------------
        fValues = new File(Path + DescFName);
        if (!fValues.exists())
            throw new FilesNotFoundException(Path + DescFName);


        // Locate Description for the URC -------------------------------------------
        long DescRecNum = retrieveUVCId(URC);
        // retrieveUVCId returns 0 when the UVC is absent and a one-based record otherwise.
        if (DescRecNum <= 0)
            throw new UVCNotFoundException();

        Values = new RandomAccessFile(fValues, "r");
        // One-based record, e.g. record 1 starts at offset 13.
        Values.seek(((DescRecNum - 1) * DescriptionsRecLen) + DescFileOffset);

        // Clears the per-call state held in the shared mileage and add/deduct objects before
        // decoding.
        vMileage.clear();
        myAddDeducts.clear();

        ValuesVect.add(outputVehicle(Values, Miles, myAdds, VINDat));

        Values.close();

        if (!_HitCountsOff)
            CountValuations(ValuesVect);

        return ValuesVect;
    }


    /**
     * Returns one map for each description the VIN points to, or only the one matching the URC.
     * The VIN must be 0, 9, 10 or 17 characters long, and the URC 0, 3 or 10.
     */
    public Vector getVINValues(String VIN, String URC, long Miles,
                               ArrayList myAdds,
                               boolean ShowModelNumbers) throws IOException,
    VINNotFoundException,
    FilesNotFoundException,
    InvalidVINException,
    RegistrationIOException,
    RegistrationException,
    ExpiredFileException,
    InvalidUVCException {

        _RegistrationInfo.CheckRegistration();

        Vector ValuesVect = new Vector();
        vMileage.clear();
        myAddDeducts.clear();
        File fValues;

        // BB Value file ------------------------------------------------------------
        fValues = new File(Path + DescFName);
        if (!fValues.exists())
          throw new FilesNotFoundException(Path + DescFName);


        // Validate VIN
        VIN = VIN.toUpperCase().trim();

        // Longer VINs are cut to nine characters by dropping the check digit in position 9: the
        // first eight characters plus the tenth. E.g. "ABCDEFGHJKLMNPRST" becomes "ABCDEFGHK".
        if (VIN.length() == 17 || VIN.length() == 9 || VIN.length() == 10 || VIN.length() == 0)
            VIN = VIN.length() > 9 ? VIN.substring(0, 8) + VIN.substring(9, 10) : VIN;
        else
            throw new InvalidVINException();

        // Validate URC
        URC = URC.toUpperCase().trim();

        if (URC.length() != 10 && URC.length() != 3 && URC.length() != 0)
            throw new InvalidUVCException();

        // Parse VIN & Locate UVC(s) ------------------------------------------------
        if (VIN.length() > 0)
            retrieveVINId(VIN);
        else
            ClearVINIDs();

        autoVINAddDeduct = true;

        // Get VINS Values ---------------------------------------------------------
        int Idx = 0;
        RandomAccessFile Values = new RandomAccessFile(fValues, "r");

        // Every slot was reset to id -1, so the walk stops at the first unused slot or the last slot.
        if (VINIds.length > 0) {
            while (Idx < VINIds.length && VINIds[Idx].getVINId() > -1) {
                // VIN ids are already zero-based (setVINId subtracts one), so there is no minus
                // one here, unlike in getUVCValues.
                Values.seek((VINIds[Idx].getVINId() * DescriptionsRecLen) +
                            DescFileOffset);
                ValuesVect.add(outputVehicle(Values, Miles, myAdds,
                                             VINIds[Idx], ShowModelNumbers));
                ++Idx;
            }
        }
        Values.close();

        if (URC.length() > 0) {
            // ONLY 1 UVC should be found
            if (ValuesVect.size() != 0) {
                HashMap UvcValues = null;
                for (int i = 0; i < ValuesVect.size(); i++) {

                    HashMap Vehicle = (HashMap)ValuesVect.get(i);
                    String ETUVC = Vehicle.get("UVC").toString();

                    // A three-character URC is matched against the UVC suffix, positions 7 to 9 of
                    // the ten-character UVC.
                    if (URC.length() == 3)
                        ETUVC = ETUVC.substring(7, 10);
                    if (URC.compareTo(ETUVC) == 0) {
                        UvcValues = Vehicle;
                        break;
                    }
                }

                // If no description matches the URC, all VIN matches are returned unfiltered.
                if (UvcValues != null) {
                    ValuesVect = new Vector();
                    ValuesVect.add(UvcValues);
                }
            }

            // No Values so get URC Values
            else if (VIN.length() == 0) {
                try {
                    ValuesVect = getUVCValues(URC, Miles, myAdds);
                } catch (UVCNotFoundException uvce) {
                    throw new VINNotFoundException();
                }
            } else
                throw new VINNotFoundException();
        }

        // Error if no Values found
        if (ValuesVect.size() == 0)
            throw new VINNotFoundException();

        if (!_HitCountsOff)
            CountValuations(ValuesVect);

        return ValuesVect;

    }


    public Vector getVINValues(String VIN, long Miles) throws IOException,
    VINNotFoundException,
    FilesNotFoundException,
    InvalidVINException,
    RegistrationIOException,
    RegistrationException,
    ExpiredFileException {
      
      try
      {
          return getVINValues(VIN, "", Miles, new ArrayList(), false);
      }
      catch (InvalidUVCException e) { throw new InvalidVINException(); }
    }


    public Vector getVINValues(String VIN, long Miles,
                               boolean ShowModelNumbers) throws IOException,
    VINNotFoundException,
    FilesNotFoundException,
    InvalidVINException,
    RegistrationIOException,
    RegistrationException,
    ExpiredFileException {
      
      try
      {
        return getVINValues(VIN, "", Miles, new ArrayList(), ShowModelNumbers);
      }
      catch (InvalidUVCException e) { throw new InvalidVINException();}
    }


    /**
     * Counts a valuation under 2 when both average retail and average wholesale are "N/A",
     * otherwise under 3. Both keys must be present, and outputVehicle always writes them.
     */
    private void CountValuations(Vector Values) throws FilesNotFoundException {
        for (int i = 0; i < Values.size(); i++) {
            HashMap Val = (HashMap)Values.get(i);
            String RetAvg = (String)Val.get("RetailAverage");
            String WholeAvg = (String)Val.get("WholesaleAverage");
            if (RetAvg.compareTo("N/A") == 0 &&
                WholeAvg.compareTo("N/A") == 0)
                IncrementHitCounter(2);
            else
                IncrementHitCounter(3);
        }
    }


    /**
     * Valuation by names. Every name must resolve: an empty series means series 0 and model "BASE"
     * means model 0. The scan starts at the first description of the year and make and returns
     * every description matching the model, series and style. Throws VehicleNotFoundException when
     * none match.
     */
    public Vector getValues(String YearName, String MakeName, String ModelName,
                            String SeriesName, String StyleName,
                            long Miles) throws IOException,
    VehicleNotFoundException,
    FilesNotFoundException,
    InvalidYearException,
    InvalidMakeException,
    InvalidModelException,
    InvalidSeriesException,
    InvalidStyleException,
    RegistrationIOException,
    RegistrationException,
    ExpiredFileException {

        _RegistrationInfo.CheckRegistration();

        autoVINAddDeduct = false;

        Vector ValuesVect = new Vector();

        // BB Value file ------------------------------------------------------------
        File fValues = new File(Path + DescFName);
        if (!fValues.exists())
          throw new FilesNotFoundException(Path + DescFName);


        vMileage.clear();
        myAddDeducts.clear();

        RandomAccessFile Values;

        long YearID = retrieveYearId(YearName);
        long MakeID = retrieveMakeId(MakeName);
        long ModelID = retrieveModelId(ModelName);
        long SeriesID = retrieveSeriesId(SeriesName);
        long StyleID = retrieveStyleId(StyleName);

        // retrieveYearMakeId returns a one-based description record, and the minus one makes it
        // zero-based.
        long NewRecNum = retrieveYearMakeId(YearID, MakeID) - 1L;

        // Open BB Value file ------------------------------------------------------------
        Values = new RandomAccessFile(fValues, "r");

        // Seek to correct YearMake ------------------------------------------------------
        long RecLen = DescriptionsRecLen;
        long SeekOffset = 2L;
        long NumberOfDesc = 0;

        // Newest files keep a three-byte record count at offset 10 and records from 13. Older
        // files keep a two-byte count at 0 and records from 2.
        if (NewestFiles) {
            Values.seek(10L);
            int b1 = unsignedByteToInt(Values.readByte());
            int b2 = unsignedByteToInt(Values.readByte());
            int b3 = unsignedByteToInt(Values.readByte());
            NumberOfDesc = b1 * Long65536 + b2 * Long256 + b3;
            SeekOffset = 13L;
        } else {
            int b1 = unsignedByteToInt(Values.readByte());
            int b2 = unsignedByteToInt(Values.readByte());
            NumberOfDesc = b1 * Long256 + b2;
        }

        // The zero-based index of the first record. Because the header offset is smaller than a
        // record, this equals NewRecNum, e.g. (5 × 101 + 13) / 101 = 5.
        long CurrRec = ((NewRecNum * RecLen) + SeekOffset) / RecLen;

        Values.seek((NewRecNum * RecLen) + SeekOffset);
        while (CurrRec < NumberOfDesc) {

            long DBYear = Values.readByte();

            long DBMake = Values.readByte();

            CurrRec += 1L;
            int b3 = unsignedByteToInt(Values.readByte());

            int b4 = unsignedByteToInt(Values.readByte());

            long ModelCode = (b3 * Long256) + b4;

            int b5 = unsignedByteToInt(Values.readByte());

            int b6 = unsignedByteToInt(Values.readByte());

            long SeriesCode = (b5 * Long256) + b6;

            int b7 = unsignedByteToInt(Values.readByte());

            int b8 = unsignedByteToInt(Values.readByte());

            long StyleCode = (b7 * Long256) + b8;

            if ((DBYear == YearID) && (DBMake == MakeID)) {

                // Descriptions are sorted by model within a year and make, so once the model
                // passes the requested one, no later record can match.
                if (ModelCode > ModelID)
                    break;

                if ((ModelCode == ModelID) && (SeriesCode == SeriesID) &&
                    (StyleCode == StyleID)) {
                    // Rewinds to the record start, because the eight key bytes were already read
                    // and outputVehicle reads from the start.
                    Values.seek((NewRecNum * RecLen) + SeekOffset);

                    ValuesVect.add(outputVehicle(Values, Miles));
                }
            } else
                break;

            NewRecNum = NewRecNum + 1;
            Values.seek((NewRecNum * RecLen) + SeekOffset);
        }

        Values.close();

        if (ValuesVect.size() == 0)
            throw new VehicleNotFoundException();

        if (!_HitCountsOff)
            CountValuations(ValuesVect);

        return ValuesVect;
    }


    /**
     * Zero is reported as "N/A", and CountValuations relies on that text.
     */
    private String GetValueAsString(long value) {
        return value == 0 ? "N/A" : Long.toString(value);
    }


    private HashMap outputVehicle(RandomAccessFile Values,
                                  long Miles) throws IOException,
    FilesNotFoundException,
    ExpiredFileException {
        return outputVehicle(Values, Miles, null, null);
    }


    private HashMap outputVehicle(RandomAccessFile Values, long Miles,
                                  ArrayList myAdds) throws IOException,
    FilesNotFoundException,
    ExpiredFileException {
        return outputVehicle(Values, Miles, myAdds, null);
    }


    private HashMap outputVehicle(RandomAccessFile Values, long Miles,
                                  ArrayList myAdds,
                                  VINData VIN) throws IOException,
    FilesNotFoundException,
    ExpiredFileException {
        return outputVehicle(Values, Miles, myAdds, VIN, false);
    }


    /**
     * Decodes one 101-byte description record starting at the file pointer, which must sit at a
     * record start, into an ordered map of strings. Offsets in the newest layout: 0 year, 1 make,
     * 2 model, 4 series, 6 style, 8 eleven two-byte values, 30 equipment retail, 33 MSRP, 36 eight
     * two-byte residuals, 52 model number, 62 mileage category, 63 group, 65 loan value, 67 UVC
     * suffix, 70 VIN record, 73 manufacturer code, 76 price-includes id, 77 two skipped bytes, 79
     * five region adjustments, 89 class, 90 the two BBR pairs, 94 MPG; 94 + 7 = 101. Without the
     * 72-month residual, every field from the model number on sits two bytes earlier, which is why
     * the class column is 87 there.
     */
    private HashMap outputVehicle(RandomAccessFile Values, long Miles,
                                  ArrayList myAdds, VINData VIN,
                                  boolean ShowModelNumbers) throws IOException,
    FilesNotFoundException,
    ExpiredFileException {
        VINData VehVIN = VIN;
        HashMap Vehicle = new LinkedHashMap();
        RandomAccessFile fValues;
        StringBuffer ModelNumber = new StringBuffer(10);
        StringBuffer UVCSuffix = new StringBuffer(3);
        StringBuffer ManufacturerCode = new StringBuffer(3);
        StringBuffer VehClass = new StringBuffer(1);
        long NewRecNum = 0;

        Vehicle.clear();

        StringBuffer RetCalcMPG = new StringBuffer(7);

        // Calculated Values
        long calcAvgWholesale = 0;
        long calcRoughWholesale = 0;
        long calcAvgRetail = 0;
        long calcRoughRetail = 0;
        long calcAvgTradein = 0;
        long calcRoughTradein = 0;

        // Zero-based description index taken from the pointer, e.g. a pointer of 13 + 5 × 101 =
        // 518 gives 5. It indexes the calc file directly and, plus one, the model number index.
        NewRecNum = (Values.getFilePointer() - DescFileOffset) /
                    DescriptionsRecLen;

        // Load Calculated Descriptions --------------------------------------------------
        File fPath = new File(Path + FirstValuesAvgRoughFName);

        // The calc file holds one 12-byte record per description at the same zero-based index: six
        // two-byte values, the first four scaled by 25 and the last two by 5. A missing calc file
        // throws only when these values are requested.
        if (_loadFirstValuesAvgRough) {
            if (fPath.exists()) {
                fValues = new RandomAccessFile(fPath, "r");
                fValues.seek(FirstValuesAvgRoughRecLen * NewRecNum);

                int b1 = unsignedByteToInt(fValues.readByte());
                int b2 = unsignedByteToInt(fValues.readByte());
                // Example: bytes 0x01 0x90 give 400, and 400 × 25 is 10000.
                calcAvgWholesale = (b1 * Long256 + b2) * 25L;

                b1 = unsignedByteToInt(fValues.readByte());
                b2 = unsignedByteToInt(fValues.readByte());
                calcRoughWholesale = (b1 * Long256 + b2) * 25L;

                b1 = unsignedByteToInt(fValues.readByte());
                b2 = unsignedByteToInt(fValues.readByte());
                calcAvgRetail = (b1 * Long256 + b2) * 25L;

                b1 = unsignedByteToInt(fValues.readByte());
                b2 = unsignedByteToInt(fValues.readByte());
                calcRoughRetail = (b1 * Long256 + b2) * 25L;

                b1 = unsignedByteToInt(fValues.readByte());
                b2 = unsignedByteToInt(fValues.readByte());
                calcAvgTradein = (b1 * Long256 + b2) * 5L;

                b1 = unsignedByteToInt(fValues.readByte());
                b2 = unsignedByteToInt(fValues.readByte());
                calcRoughTradein = (b1 * Long256 + b2) * 5L;

                fValues.close();
            } else
                throw new FilesNotFoundException(Path +
                                                 FirstValuesAvgRoughFName);
        }

        String YearName = retrieveYearName(Values.readByte());
        String MakeName = retrieveMakeName(Values.readByte());
        int b1 = unsignedByteToInt(Values.readByte());
        int b2 = unsignedByteToInt(Values.readByte());
        String ModelName = retrieveModelName(b1 * Long256 + b2);
        b1 = unsignedByteToInt(Values.readByte());
        b2 = unsignedByteToInt(Values.readByte());
        String SeriesName = retrieveSeriesName(b1 * Long256 + b2);
        b1 = unsignedByteToInt(Values.readByte());
        b2 = unsignedByteToInt(Values.readByte());
        String StyleName = retrieveStyleName(b1 * Long256 + b2);

        b1 = unsignedByteToInt(Values.readByte());
        b2 = unsignedByteToInt(Values.readByte());
        // Stored values are big-endian unsigned counts of 25, or of 5 for trade-in and loan
        // values. A stored 0 stays 0 and is reported as "N/A".
        long WholesaleXClean = (b1 * Long256 + b2) * 25L;
        b1 = unsignedByteToInt(Values.readByte());
        b2 = unsignedByteToInt(Values.readByte());
        long WholesaleClean = (b1 * Long256 + b2) * 25L;
        b1 = unsignedByteToInt(Values.readByte());
        b2 = unsignedByteToInt(Values.readByte());
        long WholesaleAverage = (b1 * Long256 + b2) * 25L;
        b1 = unsignedByteToInt(Values.readByte());
        b2 = unsignedByteToInt(Values.readByte());
        long WholesaleRough = (b1 * Long256 + b2) * 25L;
        b1 = unsignedByteToInt(Values.readByte());
        b2 = unsignedByteToInt(Values.readByte());
        long RetailXClean = (b1 * Long256 + b2) * 25L;
        b1 = unsignedByteToInt(Values.readByte());
        b2 = unsignedByteToInt(Values.readByte());
        long RetailClean = (b1 * Long256 + b2) * 25L;
        b1 = unsignedByteToInt(Values.readByte());
        b2 = unsignedByteToInt(Values.readByte());
        long RetailAverage = (b1 * Long256 + b2) * 25L;
        b1 = unsignedByteToInt(Values.readByte());
        b2 = unsignedByteToInt(Values.readByte());
        long RetailRough = (b1 * Long256 + b2) * 25L;
        b1 = unsignedByteToInt(Values.readByte());
        b2 = unsignedByteToInt(Values.readByte());
        long TradeinClean = (b1 * Long256 + b2) * 5L;
        b1 = unsignedByteToInt(Values.readByte());
        b2 = unsignedByteToInt(Values.readByte());
        long TradeinAverage = (b1 * Long256 + b2) * 5L;
        b1 = unsignedByteToInt(Values.readByte());
        b2 = unsignedByteToInt(Values.readByte());
        long TradeinRough = (b1 * Long256 + b2) * 5L;

        b1 = unsignedByteToInt(Values.readByte());
        b2 = unsignedByteToInt(Values.readByte());
        int b3 = unsignedByteToInt(Values.readByte());
        // Three-byte big-endian and unscaled, e.g. 0x01 0x02 0x03 = 65536 + 512 + 3 = 66051.
        long EquipRetail = b1 * Long65536 + b2 * Long256 + b3;

        b1 = unsignedByteToInt(Values.readByte());
        b2 = unsignedByteToInt(Values.readByte());
        b3 = unsignedByteToInt(Values.readByte());
        long MSRP = b1 * Long65536 + b2 * Long256 + b3;

        // Residuals
        b1 = unsignedByteToInt(Values.readByte());
        b2 = unsignedByteToInt(Values.readByte());
        long Resid12 = (b1 * Long256 + b2) * 25L;

        b1 = unsignedByteToInt(Values.readByte());
        b2 = unsignedByteToInt(Values.readByte());
        long Resid24 = (b1 * Long256 + b2) * 25L;

        b1 = unsignedByteToInt(Values.readByte());
        b2 = unsignedByteToInt(Values.readByte());
        long Resid30 = (b1 * Long256 + b2) * 25L;

        b1 = unsignedByteToInt(Values.readByte());
        b2 = unsignedByteToInt(Values.readByte());
        long Resid36 = (b1 * Long256 + b2) * 25L;

        b1 = unsignedByteToInt(Values.readByte());
        b2 = unsignedByteToInt(Values.readByte());
        long Resid42 = (b1 * Long256 + b2) * 25L;

        b1 = unsignedByteToInt(Values.readByte());
        b2 = unsignedByteToInt(Values.readByte());
        long Resid48 = (b1 * Long256 + b2) * 25L;

        b1 = unsignedByteToInt(Values.readByte());
        b2 = unsignedByteToInt(Values.readByte());
        long Resid60 = (b1 * Long256 + b2) * 25L;

        // Older files have no 72-month residual. It stays 0 and is not put into the map.
        long Resid72 = 0L;

        if (NewestFiles) {
            b1 = unsignedByteToInt(Values.readByte());
            b2 = unsignedByteToInt(Values.readByte());
            Resid72 = (b1 * Long256 + b2) * 25L;
        }

        for (int i = 0; i < 10; i++)
            ModelNumber.append((char)Values.readByte());

        String MileageCat = String.valueOf((char)Values.readByte());
        b1 = unsignedByteToInt(Values.readByte());
        b2 = unsignedByteToInt(Values.readByte());
        long GroupNum = (b1 * Long256 + b2);
        // The group number is zero-padded to four digits, e.g. 12 becomes "0012". VIN add/deduct
        // lookups compare it as that string.
        String GroupNumber = PlatformUtils.LPad(Long.toString(GroupNum), 4, '0');

        b1 = unsignedByteToInt(Values.readByte());
        b2 = unsignedByteToInt(Values.readByte());
        long FinAdv = (b1 * Long256 + b2) * 5L;

        UVCSuffix.delete(0, 3);

        for (int i = 0; i < 3; i++)
            UVCSuffix.append((char)Values.readByte());

        // VIN record
        b1 = unsignedByteToInt(Values.readByte());
        b2 = unsignedByteToInt(Values.readByte());
        b3 = unsignedByteToInt(Values.readByte());
        
        // One-based record number in the VIN file. It is used to find this description's VIN only
        // when the caller passed no VIN data.
        long VINRecNum = b1 * Long65536 + b2 * Long256 + b3;
        
        if (VIN == null)
            VehVIN = getVIN(VINRecNum);

        ManufacturerCode.delete(0, 3);

        for (int i = 0; i < 3; i++)
            ManufacturerCode.append((char)Values.readByte());

        // Price Include
        String PriceIncludes = retrieveDescription(PIFName, (int)this.PIRecLen, Values.readByte());

        // Skips the two bytes between the price-includes id and the region adjustments.
        Values.readByte();
        Values.readByte();

        // Region adjustments: sign byte followed by value byte
        long Region2Sign = Values.readByte();
        long Region2Adj = getRegionAdjustment(unsignedByteToInt(Values.readByte()), Region2Sign);

        long Region3Sign = Values.readByte();
        long Region3Adj = getRegionAdjustment(unsignedByteToInt(Values.readByte()), Region3Sign);

        long Region4Sign = Values.readByte();
        long Region4Adj = getRegionAdjustment(unsignedByteToInt(Values.readByte()), Region4Sign);

        long Region5Sign = Values.readByte();
        long Region5Adj = getRegionAdjustment(unsignedByteToInt(Values.readByte()), Region5Sign);

        long Region6Sign = Values.readByte();
        long Region6Adj = getRegionAdjustment(unsignedByteToInt(Values.readByte()), Region6Sign);

        VehClass.delete(0, 1);
        VehClass.append((char)Values.readByte());

        int BBRnO = 0;
        int BBRnP = 0;
        int BBRnPAdj = 0;
        int BBRnOAdj = 0;

        // BBR values: a sign byte of 1 negates the following unsigned byte, except 255, which is
        // kept and reported as "N/A".
        if (NewestFiles) {
            BBRnO = Values.readByte();
            BBRnOAdj = Values.readUnsignedByte();
            if (BBRnO == 1 && BBRnOAdj != 255)
                BBRnOAdj = BBRnOAdj * -1;

            BBRnP = Values.readByte();
            BBRnPAdj = Values.readUnsignedByte();
            if (BBRnP == 1 && BBRnPAdj != 255)
                BBRnPAdj = BBRnPAdj * -1;

            for (int i = 0; i < 7; i++)
                RetCalcMPG.append((char)Values.readByte());
        }

        // A single character derived from the four-digit year name. The mileage, add/deduct,
        // equipment and color lookups key on it.
        String VIN_Year = getYearCode(YearName);

        // Regional adjustment applies to US data only once setStateAbbrev has chosen a state other
        // than "NT". It covers the value tiers, the loan value and the calc values, but not
        // residuals, equipment retail or MSRP.
        if (!CanadianData && !StateAbbrev.equals("NT")) {
            myBBCalc.setGroupNum(GroupNumber);
            myBBCalc.CarRegionID = CarRegionID;
            myBBCalc.TruckRegionID = TruckRegionID;
            myBBCalc.Region2Adj = Region2Adj;
            myBBCalc.Region3Adj = Region3Adj;
            myBBCalc.Region4Adj = Region4Adj;
            myBBCalc.Region5Adj = Region5Adj;
            myBBCalc.Region6Adj = Region6Adj;

            // Region Adjustments -------------------------------------------------------------
            WholesaleXClean =
                    myBBCalc.calcRegionalAdjustment(WholesaleXClean);
            WholesaleClean = myBBCalc.calcRegionalAdjustment(WholesaleClean);
            WholesaleAverage =
                    myBBCalc.calcRegionalAdjustment(WholesaleAverage);
            WholesaleRough = myBBCalc.calcRegionalAdjustment(WholesaleRough);
            RetailXClean = myBBCalc.calcRegionalAdjustment(RetailXClean);
            RetailClean = myBBCalc.calcRegionalAdjustment(RetailClean);
            RetailAverage = myBBCalc.calcRegionalAdjustment(RetailAverage);
            RetailRough = myBBCalc.calcRegionalAdjustment(RetailRough);
            TradeinClean = myBBCalc.calcRegionalAdjustment(TradeinClean);
            TradeinAverage =
                    myBBCalc.calcRegionalAdjustment(TradeinAverage);
            TradeinRough = myBBCalc.calcRegionalAdjustment(TradeinRough);
            FinAdv = myBBCalc.calcRegionalAdjustment(FinAdv);
            if (_loadFirstValuesAvgRough) {
                calcAvgWholesale =
                        myBBCalc.calcRegionalAdjustment(calcAvgWholesale);
                calcRoughWholesale =
                        myBBCalc.calcRegionalAdjustment(calcRoughWholesale);
                calcAvgRetail = myBBCalc.calcRegionalAdjustment(calcAvgRetail);
                calcRoughRetail =
                        myBBCalc.calcRegionalAdjustment(calcRoughRetail);
                calcAvgTradein =
                        myBBCalc.calcRegionalAdjustment(calcAvgTradein);
                calcRoughTradein =
                        myBBCalc.calcRegionalAdjustment(calcRoughTradein);
            }

        }

        // Get Mileages -------------------------------------------------------------------
        if (Miles > 0 || _loadMileage) {
            // A positive mileage turns on the instance-wide flag, so later calls on this object
            // keep loading mileage even with Miles 0 until setLoadMileage(false).
            _loadMileage = true;
            vMileage.get(VIN_Year, MileageCat, Miles, YearName);
        }
        // Get Add/Deducts
        ArrayList CompAdds = null;

        // Requires non-null VIN data. When the caller also passed a list, the VIN-derived codes
        // are appended to that list, and the caller sees them afterwards.
        if (autoVINAddDeduct) {
            CompAdds = VIN.getVINAds(VIN_Year, GroupNumber);
            if (myAdds != null) {
                myAdds.addAll(CompAdds);
                CompAdds = myAdds;
            }
        } else
            CompAdds = myAdds;

        // Like mileage, add/deducts stay switched on for later calls once any codes were present.
        if (CompAdds != null && !_loadAddDeducts)
            _loadAddDeducts = CompAdds.size() > 0 ? true : false;

        if (_loadAddDeducts) {
            myAddDeducts.selectAddDeducts(CompAdds, VIN_Year,
                                          GroupNumber, YearName);
            // Residual adjustments follow applyAdjustment: -1 means none, residuals of 0 stay 0,
            // and results clamp at 0.
            Resid12 = applyAdjustment(Resid12, myAddDeducts.getTotalRes12());
            Resid24 = applyAdjustment(Resid24, myAddDeducts.getTotalRes24());
            Resid30 = applyAdjustment(Resid30, myAddDeducts.getTotalRes30());
            Resid36 = applyAdjustment(Resid36, myAddDeducts.getTotalRes36());
            Resid42 = applyAdjustment(Resid42, myAddDeducts.getTotalRes42());
            Resid48 = applyAdjustment(Resid48, myAddDeducts.getTotalRes48());
            Resid60 = applyAdjustment(Resid60, myAddDeducts.getTotalRes60());
            Resid72 = applyAdjustment(Resid72, myAddDeducts.getTotalRes72());            
        } else
            myAddDeducts.clear();

        long adjWholesaleXClean;
        long adjWholesaleClean;
        long adjWholesaleAverage;
        long adjRetailXClean;
        long adjRetailClean;
        long adjRetailAverage;
        long adjTradeinClean;
        long adjTradeinAverage;

        // Canadian data applies add/deducts first, then the regional adjustment (skipped for
        // "CN"), then mileage. The c* values carry the running result, while the unprefixed values
        // keep the record's base values, which are passed alongside to calcCanadianAdjustedValue.
        if (CanadianData) {
            long cWholesaleXClean;
            long cWholesaleClean;
            long cWholesaleAverage;
            long cWholesaleRough;
            long cRetailRough;
            long cTradeinClean;
            long cTradeinAverage;
            long cTradeinRough;

            if (_loadAddDeducts) {
                cWholesaleXClean =
                        myBBCalc.calcCanadianAdjustedValue(WholesaleXClean,
                                                           WholesaleXClean,
                                                           myAddDeducts.getTotalAmount());
                cWholesaleClean =
                        myBBCalc.calcCanadianAdjustedValue(WholesaleClean, WholesaleClean,
                                                           myAddDeducts.getTotalAmount());
                cWholesaleAverage =
                        myBBCalc.calcCanadianAdjustedValue(WholesaleAverage,
                                                           WholesaleAverage,
                                                           myAddDeducts.getTotalAmount());
                cWholesaleRough =
                        myBBCalc.calcCanadianAdjustedValue(WholesaleRough, WholesaleRough,
                                                           myAddDeducts.getTotalAmount());
                adjRetailXClean =
                        myBBCalc.calcCanadianAdjustedValue(RetailXClean, RetailXClean,
                                                           myAddDeducts.getTotalAmount());
                adjRetailClean =
                        myBBCalc.calcCanadianAdjustedValue(RetailClean, RetailClean,
                                                           myAddDeducts.getTotalAmount());
                adjRetailAverage =
                        myBBCalc.calcCanadianAdjustedValue(RetailAverage, RetailAverage,
                                                           myAddDeducts.getTotalAmount());
                cRetailRough =
                        myBBCalc.calcCanadianAdjustedValue(RetailRough, RetailRough,
                                                           myAddDeducts.getTotalAmount());
                cTradeinClean =
                        myBBCalc.calcCanadianAdjustedValue(TradeinClean, TradeinClean,
                                                           myAddDeducts.getTotalAmount());
                cTradeinAverage =
                        myBBCalc.calcCanadianAdjustedValue(TradeinAverage, TradeinAverage,
                                                           myAddDeducts.getTotalAmount());
                cTradeinRough =
                        myBBCalc.calcCanadianAdjustedValue(TradeinRough, TradeinRough,
                                                           myAddDeducts.getTotalAmount());
            } else {
                cWholesaleXClean = WholesaleXClean;
                cWholesaleClean = WholesaleClean;
                cWholesaleAverage = WholesaleAverage;
                cWholesaleRough = WholesaleRough;

                adjRetailXClean = RetailXClean;
                adjRetailClean = RetailClean;
                adjRetailAverage = RetailAverage;
                cRetailRough = RetailRough;

                cTradeinClean = TradeinClean;
                cTradeinAverage = TradeinAverage;
                cTradeinRough = TradeinRough;
            }

            if (!StateAbbrev.equals("CN")) {
                myBBCalc.setGroupNum(GroupNumber);
                myBBCalc.CarRegionID = CarRegionID;
                myBBCalc.TruckRegionID = TruckRegionID;

                // Region Adjustments -------------------------------------------------------
                cWholesaleXClean =
                        myBBCalc.calcRegionalAdjustment(cWholesaleXClean);
                cWholesaleClean =
                        myBBCalc.calcRegionalAdjustment(cWholesaleClean);
                cWholesaleAverage =
                        myBBCalc.calcRegionalAdjustment(cWholesaleAverage);
                cWholesaleRough =
                        myBBCalc.calcRegionalAdjustment(cWholesaleRough);

                adjRetailXClean =
                        myBBCalc.calcRegionalAdjustment(adjRetailXClean);
                adjRetailClean = myBBCalc.calcRegionalAdjustment(adjRetailClean);
                adjRetailAverage =
                        myBBCalc.calcRegionalAdjustment(adjRetailAverage);
                cRetailRough = myBBCalc.calcRegionalAdjustment(cRetailRough);

                cTradeinClean =
                        myBBCalc.calcRegionalAdjustment(cTradeinClean);
                cTradeinAverage =
                        myBBCalc.calcRegionalAdjustment(cTradeinAverage);
                cTradeinRough =
                        myBBCalc.calcRegionalAdjustment(cTradeinRough);

                FinAdv = myBBCalc.calcRegionalAdjustment(FinAdv);

            }


            // Below, adj* and m* first act as keep flags: the base value keeps a tier and 0 blanks
            // it. Only tiers still above zero afterwards get their mileage-adjusted value, and a
            // blanked tier ends up as "N/A".
            if (_loadMileage) {
                long mRetailXClean;
                long mRetailClean;
                long mRetailAverage;

                // If mileage would push average wholesale below rough, the upper tiers are kept
                // only when retail average stays at or above retail rough and the average
                // adjustment is at least the average wholesale. Otherwise every tier above rough
                // is blanked.
                if (cWholesaleAverage + vMileage.getAverage() <
                    cWholesaleRough + vMileage.getRough()) {
                    if (adjRetailAverage + vMileage.getAverage() >=
                        cRetailRough + vMileage.getRough() &&
                        Math.abs(vMileage.getAverage()) >= cWholesaleAverage) {
                        adjWholesaleXClean = WholesaleXClean;
                        mRetailXClean = RetailXClean;
                        mRetailClean = RetailClean;
                        mRetailAverage = RetailAverage;
                        adjTradeinClean = TradeinClean;
                        adjTradeinAverage = TradeinAverage;
                        adjWholesaleClean = WholesaleClean;
                        adjWholesaleAverage = WholesaleAverage;
                    } else {
                        adjWholesaleXClean = 0;
                        adjWholesaleClean = 0;
                        adjWholesaleAverage = 0;
                        mRetailXClean = 0;
                        mRetailClean = 0;
                        mRetailAverage = 0;
                        adjTradeinClean = 0;
                        adjTradeinAverage = 0;
                    }
                    // An average adjustment larger than half of both the wholesale and the retail
                    // average blanks every tier above rough.
                    if (Math.abs(vMileage.getAverage()) >
                        WholesaleAverage / 2 &&
                        Math.abs(vMileage.getAverage()) >
                        RetailAverage / 2) {
                        adjWholesaleXClean = 0;
                        adjWholesaleClean = 0;
                        adjWholesaleAverage = 0;
                        mRetailXClean = 0;
                        mRetailClean = 0;
                        mRetailAverage = 0;
                        adjTradeinClean = 0;
                        adjTradeinAverage = 0;
                    }
                } else {
                    adjWholesaleXClean = WholesaleXClean;
                    mRetailXClean = RetailXClean;
                    mRetailClean = RetailClean;
                    mRetailAverage = RetailAverage;
                    adjTradeinClean = TradeinClean;
                    adjTradeinAverage = TradeinAverage;
                    adjWholesaleClean = WholesaleClean;
                    adjWholesaleAverage = WholesaleAverage;
                }

                // The same test one tier up. If mileage would drop clean below average, clean and
                // extra clean are blanked in two cases. One is when retail would also invert or
                // the adjustment is smaller than wholesale clean. The other is when the adjustment
                // exceeds half of both clean values.
                if (cWholesaleClean + vMileage.getClean() <
                    cWholesaleAverage + vMileage.getAverage()) {
                    if (adjRetailClean + vMileage.getClean() <
                        adjRetailAverage + vMileage.getAverage() ||
                        Math.abs(vMileage.getClean()) < cWholesaleClean) {
                        adjWholesaleXClean = 0;
                        adjWholesaleClean = 0;
                        mRetailXClean = 0;
                        mRetailClean = 0;
                        adjTradeinClean = 0;
                    }
                    if (Math.abs(vMileage.getClean()) >
                        WholesaleClean / 2 &&
                        Math.abs(vMileage.getClean()) >
                        RetailClean / 2) {
                        adjWholesaleXClean = 0;
                        adjWholesaleClean = 0;
                        mRetailXClean = 0;
                        mRetailClean = 0;
                        adjTradeinClean = 0;
                    }
                }

                // The same test for extra clean against clean.
                if (cWholesaleXClean + vMileage.getXClean() <
                    cWholesaleClean + vMileage.getClean()) {
                    if (adjRetailXClean + vMileage.getXClean() <
                        adjRetailClean + vMileage.getClean() ||
                        Math.abs(vMileage.getXClean()) < cWholesaleXClean) {
                        adjWholesaleXClean = 0;
                        mRetailXClean = 0;
                    }
                    if (Math.abs(vMileage.getXClean()) >
                        WholesaleXClean / 2 &&
                        Math.abs(vMileage.getXClean()) >
                        RetailXClean / 2) {
                        adjWholesaleXClean = 0;
                        mRetailXClean = 0;
                    }
                }

                // When every tier's adjustment exceeds half its wholesale value, all wholesale and
                // retail tiers above rough are blanked. Trade-in values are left as they are here.
                if (Math.abs(vMileage.getXClean()) >
                    WholesaleXClean / 2 &&
                    Math.abs(vMileage.getClean()) >
                    WholesaleClean / 2 &&
                    Math.abs(vMileage.getAverage()) >
                    WholesaleAverage / 2 &&
                    Math.abs(vMileage.getRough()) >
                    WholesaleRough / 2) {
                    adjWholesaleXClean = 0;
                    adjWholesaleClean = 0;
                    adjWholesaleAverage = 0;
                    mRetailXClean = 0;
                    mRetailClean = 0;
                    mRetailAverage = 0;
                }

                if (adjWholesaleXClean > 0)
                    adjWholesaleXClean =
                            myBBCalc.calcCanadianAdjustedValue(cWholesaleXClean,
                                                               WholesaleXClean,
                                                               vMileage.getXClean());
                if (adjWholesaleClean > 0)
                    adjWholesaleClean =
                            myBBCalc.calcCanadianAdjustedValue(cWholesaleClean,
                                                               WholesaleClean,
                                                               vMileage.getClean());
                if (adjWholesaleAverage > 0)
                    adjWholesaleAverage =
                            myBBCalc.calcCanadianAdjustedValue(cWholesaleAverage,
                                                               WholesaleAverage,
                                                               vMileage.getAverage());
                // Rough tiers are never blanked above. They are adjusted whenever their base value
                // is positive.
                if (WholesaleRough > 0)
                    WholesaleRough =
                            myBBCalc.calcCanadianAdjustedValue(cWholesaleRough,
                                                               WholesaleRough,
                                                               vMileage.getRough());

                if (mRetailXClean > 0)
                    adjRetailXClean =
                            myBBCalc.calcCanadianAdjustedValue(adjRetailXClean,
                                                               RetailXClean,
                                                               vMileage.getXClean());
                else
                    adjRetailXClean = mRetailXClean;
                if (mRetailClean > 0)
                    adjRetailClean =
                            myBBCalc.calcCanadianAdjustedValue(adjRetailClean,
                                                               RetailClean,
                                                               vMileage.getClean());
                else
                    adjRetailClean = mRetailClean;
                if (mRetailAverage > 0)
                    adjRetailAverage =
                            myBBCalc.calcCanadianAdjustedValue(adjRetailAverage,
                                                               RetailAverage,
                                                               vMileage.getAverage());
                else
                    adjRetailAverage = mRetailAverage;
                if (RetailRough > 0)
                    RetailRough =
                            myBBCalc.calcCanadianAdjustedValue(cRetailRough,
                                                               RetailRough,
                                                               vMileage.getRough());

                if (adjTradeinClean > 0)
                    adjTradeinClean =
                            myBBCalc.calcCanadianAdjustedValue(cTradeinClean,
                                                               TradeinClean,
                                                               vMileage.getClean());
                if (adjTradeinAverage > 0)
                    adjTradeinAverage =
                            myBBCalc.calcCanadianAdjustedValue(cTradeinAverage,
                                                               TradeinAverage,
                                                               vMileage.getAverage());
                if (TradeinRough > 0)
                    TradeinRough =
                            myBBCalc.calcCanadianAdjustedValue(cTradeinRough,
                                                               TradeinRough,
                                                               vMileage.getRough());
            } else {
                RetailRough = cRetailRough;
                adjWholesaleClean = cWholesaleClean;
                WholesaleRough = cWholesaleRough;
                adjWholesaleAverage = cWholesaleAverage;
                adjWholesaleXClean = cWholesaleXClean;
                adjTradeinClean = cTradeinClean;
                TradeinRough = cTradeinRough;
                adjTradeinAverage = cTradeinAverage;
            }
        } else if (!_loadAddDeducts && !_loadMileage) {
            // US data with neither add/deducts nor mileage passes the base values through
            // unchanged, after any regional adjustment.
            adjWholesaleXClean = WholesaleXClean;
            adjRetailXClean = RetailXClean;
            adjRetailClean = RetailClean;
            adjRetailAverage = RetailAverage;
            adjTradeinClean = TradeinClean;
            adjTradeinAverage = TradeinAverage;
            adjWholesaleClean = WholesaleClean;
            adjWholesaleAverage = WholesaleAverage;
        } else {
            // Each tier goes through calcAdjustedValue with its mileage amount. The add/deduct
            // amount passed is 0L, so only the calc values below receive the add/deduct total
            // here.
            adjWholesaleXClean =
                    myBBCalc.calcAdjustedValue(WholesaleXClean, vMileage.getXClean(),
                                               0L, YearName);
            adjWholesaleClean =
                    myBBCalc.calcAdjustedValue(WholesaleClean, vMileage.getClean(),
                                               0L, YearName);
            adjWholesaleAverage =
                    myBBCalc.calcAdjustedValue(WholesaleAverage, vMileage.getAverage(),
                                               0L, YearName);
            WholesaleRough =
                    myBBCalc.calcAdjustedValue(WholesaleRough, vMileage.getRough(),
                                               0L, YearName);

            adjRetailXClean =
                    myBBCalc.calcAdjustedValue(RetailXClean, vMileage.getXClean(), 0L,
                                               YearName);
            adjRetailClean =
                    myBBCalc.calcAdjustedValue(RetailClean, vMileage.getClean(), 0L,
                                               YearName);
            adjRetailAverage =
                    myBBCalc.calcAdjustedValue(RetailAverage, vMileage.getAverage(),
                                               0L, YearName);
            RetailRough =
                    myBBCalc.calcAdjustedValue(RetailRough, vMileage.getRough(), 0L,
                                               YearName);

            adjTradeinClean =
                    myBBCalc.calcAdjustedValue(TradeinClean, vMileage.getClean(), 0L,
                                               YearName);
            adjTradeinAverage =
                    myBBCalc.calcAdjustedValue(TradeinAverage, vMileage.getAverage(),
                                               0L, YearName);
            TradeinRough =
                    myBBCalc.calcAdjustedValue(TradeinRough, vMileage.getRough(), 0L,
                                               YearName);

            FinAdv = myBBCalc.calcAdjustedValue(FinAdv, vMileage.getLoan(), 0L,
                                                YearName);

            // Add/Deducts
            if (_loadFirstValuesAvgRough) {
                calcAvgWholesale =
                        myBBCalc.calcAdjustedValue(calcAvgWholesale, vMileage.getAverage(),
                                                   myAddDeducts.getTotalAmount());
                calcRoughWholesale =
                        myBBCalc.calcAdjustedValue(calcRoughWholesale, vMileage.getRough(),
                                                   myAddDeducts.getTotalAmount());
                calcAvgRetail =
                        myBBCalc.calcAdjustedValue(calcAvgRetail, vMileage.getAverage(),
                                                   myAddDeducts.getTotalAmount());
                calcRoughRetail =
                        myBBCalc.calcAdjustedValue(calcRoughRetail, vMileage.getRough(),
                                                   myAddDeducts.getTotalAmount());
                calcAvgTradein =
                        myBBCalc.calcAdjustedValue(calcAvgTradein, vMileage.getAverage(),
                                                   myAddDeducts.getTotalAmount());
                calcRoughTradein =
                        myBBCalc.calcAdjustedValue(calcRoughTradein, vMileage.getRough(),
                                                   myAddDeducts.getTotalAmount());
            }
        }

        // First positive retail value, starting at extra clean
        long SetRetail = 0L;

        if (adjRetailXClean > 0)
            SetRetail = adjRetailXClean;
        else if (adjRetailClean > 0)
            SetRetail = adjRetailClean;
        else if (adjRetailAverage > 0)
            SetRetail = adjRetailAverage;

        // First positive retail value, starting at clean
        long SetRetailClean = 0L;

        if (adjRetailClean > 0)
            SetRetailClean = adjRetailClean;
        else if (adjRetailAverage > 0)
            SetRetailClean = adjRetailAverage;

        int PercentChgClean = 0;

        // Integer percent: (retail - wholesale) * 100 / wholesale truncates before rounding, e.g.
        // 12999 and 10000 give 29. Stays 0 when either side is 0.
        if (adjWholesaleAverage > 0 && SetRetail > 0)
            PercentChgClean =
                    Math.round((SetRetail - adjWholesaleAverage) * 100L / adjWholesaleAverage);

        int PercentChg = 0;

        if (adjWholesaleAverage > 0 && SetRetailClean > 0)
            PercentChg =
                    Math.round((SetRetailClean - adjWholesaleAverage) * 100L / adjWholesaleAverage);

        Vehicle.put("Year", YearName);
        Vehicle.put("Make", MakeName);
        Vehicle.put("Model", ModelName);
        Vehicle.put("Series", SeriesName);
        Vehicle.put("BodyStyle", StyleName);

        // These summary keys appear only after setCAC has enabled them.
        if (doCACCalc) {
            Vehicle.put("Wholesale", GetValueAsString(adjWholesaleAverage));
            Vehicle.put("cRetail", GetValueAsString(SetRetail));
            Vehicle.put("Retail", GetValueAsString(SetRetailClean));
            Vehicle.put("cPercent", GetValueAsString(PercentChgClean));
            Vehicle.put("Percent", GetValueAsString(PercentChg));

        }
        Vehicle.put("WholesaleXClean",
                    GetValueAsString(adjWholesaleXClean));
        Vehicle.put("WholesaleClean", GetValueAsString(adjWholesaleClean));
        Vehicle.put("WholesaleAverage",
                    GetValueAsString(adjWholesaleAverage));
        Vehicle.put("WholesaleRough", GetValueAsString(WholesaleRough));
        Vehicle.put("RetailXClean", GetValueAsString(adjRetailXClean));
        Vehicle.put("RetailClean", GetValueAsString(adjRetailClean));
        Vehicle.put("RetailAverage", GetValueAsString(adjRetailAverage));
        Vehicle.put("RetailRough", GetValueAsString(RetailRough));
        Vehicle.put("TradeinClean", GetValueAsString(adjTradeinClean));
        Vehicle.put("TradeinAverage", GetValueAsString(adjTradeinAverage));
        Vehicle.put("TradeinRough", GetValueAsString(TradeinRough));

        if (_loadFirstValuesAvgRough) {
            Vehicle.put("WholesaleAverageCalc",
                        GetValueAsString(calcAvgWholesale));
            Vehicle.put("WholesaleRoughCalc",
                        GetValueAsString(calcRoughWholesale));
            Vehicle.put("RetailAverageCalc", GetValueAsString(calcAvgRetail));
            Vehicle.put("RetailRoughCalc", GetValueAsString(calcRoughRetail));
            Vehicle.put("TradeinAverageCalc",
                        GetValueAsString(calcAvgTradein));
            Vehicle.put("TradeinRoughCalc", GetValueAsString(calcRoughTradein));
        }


        
        Vehicle.put("EquipRetail", String.valueOf((int)EquipRetail));
        Vehicle.put("MSRP", String.valueOf((int)MSRP));
        Vehicle.put("Resid12", String.valueOf((int)Resid12));
        Vehicle.put("Resid24", String.valueOf((int)Resid24));
        Vehicle.put("Resid30", String.valueOf((int)Resid30));
        Vehicle.put("Resid36", String.valueOf((int)Resid36));
        Vehicle.put("Resid42", String.valueOf((int)Resid42));
        Vehicle.put("Resid48", String.valueOf((int)Resid48));
        Vehicle.put("Resid60", String.valueOf((int)Resid60));

        if (NewestFiles) 
            Vehicle.put("Resid72", String.valueOf((int)Resid72));
        
        Vehicle.put("FinAdv", GetValueAsString(FinAdv));

        Vehicle.put("GroupNumber", GroupNumber);
        Vehicle.put("ModelNumber", ModelNumber.toString().trim());
        Vehicle.put("VINYear", VIN_Year);
        Vehicle.put("MileageCat", MileageCat);

        // The UVC is the four-character year name, the three-character manufacturer code and the
        // three-character suffix, ten characters in all. getVINValues compares three-character
        // URCs against the last three.
        Vehicle.put("UVC", YearName + ManufacturerCode.toString() + UVCSuffix.toString());
        Vehicle.put("VIN", VehVIN.getVIN());
        Vehicle.put("PriceIncludes", PriceIncludes);
        Vehicle.put("ManufacturerCode", ManufacturerCode.toString());
        // The engine name is looked up only for VIN data passed in, not for VIN data found through
        // the record.
        if (VIN == null)
            Vehicle.put("Engine", "");
        else
            Vehicle.put("Engine", VIN.getEngineName());
        Vehicle.put("Region2Adj", String.valueOf((int)Region2Adj));
        Vehicle.put("Region3Adj", String.valueOf((int)Region3Adj));
        Vehicle.put("Region4Adj", String.valueOf((int)Region4Adj));
        Vehicle.put("Region5Adj", String.valueOf((int)Region5Adj));
        Vehicle.put("Region6Adj", String.valueOf((int)Region6Adj));

        Vehicle.put("VehClass", VehClass.toString());

        if (NewestFiles)
        {
          if (BBRnOAdj == 255)
              Vehicle.put("BBROrig", "N/A");
          else
              Vehicle.put("BBROrig", String.valueOf(BBRnOAdj));
          if (BBRnPAdj == 255)
              Vehicle.put("BBRPort", "N/A");
          else
              Vehicle.put("BBRPort", String.valueOf(BBRnPAdj));

            Vehicle.put("MPG", RetCalcMPG.toString().trim());
        }

        // The "Mileage" and "Add/Deducts" keys are always present and hold null when not loaded.
        if (!_loadMileage)
            Vehicle.put("Mileage", null);
        else
            Vehicle.put("Mileage", vMileage.get());

        if (!_loadAddDeducts)
            Vehicle.put("Add/Deducts", null);
        else
            Vehicle.put("Add/Deducts", myAddDeducts.get());

        // A vehicle with no standard equipment or colors simply lacks those keys.
        if (_loadStdEquip) {
            try {
                Vehicle.put("StdEquip",
                            myStdEquip.getStdEquip(VIN_Year, (int)GroupNum, ""));
            } catch (StdEquipNotFoundException e) {
            }
        }


        if (_loadColors) {
            try {
                Vehicle.put("Colors",
                            myColors.getColors(VIN_Year, (int)GroupNum, ""));
            } catch (ColorsNotFoundException e) {
            }
        }

        if (ShowModelNumbers)
            Vehicle.put("AllModelNumbers",
                        getModelNumbers(NewRecNum, VehVIN.getVIN()));

        return Vehicle;
    }


    /**
     * Returns null for an unknown class code.
     */
    private String getClassDesc(String C) throws IOException,
        FilesNotFoundException {
        if (!Descriptions.containsKey(ClassFName))
            loadClassDesc();

        LinkedHashMap Classes = (LinkedHashMap)Descriptions.get(ClassFName);

        return (String)Classes.get(C);
    }


    public Vector getVehicleClasses() throws IOException, FilesNotFoundException, RegistrationException, RegistrationIOException {
      
      _RegistrationInfo.CheckRegistration();

      Vector vect = new Vector();

      if (!Descriptions.containsKey(ClassFName))
          loadClassDesc();

      LinkedHashMap Classes = (LinkedHashMap)Descriptions.get(ClassFName);

      Set set = Classes.entrySet();

      for (Iterator i = set.iterator();
           i.hasNext(); ) {
          Map.Entry me = (Map.Entry)i.next();
          vect.add(createMap("VehClass", me.getValue().toString()));
      }
      return vect;
    }


    private int retrieveModelTypeId(String ModelType) throws FilesNotFoundException,
        IOException {

        int Idx = 0;


        ModelType = ModelType.trim().toLowerCase();

        if (!Descriptions.containsKey(ClassFName))
            loadClassDesc();

        LinkedHashMap Classes = (LinkedHashMap) Descriptions.get(ClassFName);

        Set set = Classes.entrySet();

        for (Iterator i = set.iterator(); i.hasNext(); ) {
            Map.Entry me = (Map.Entry) i.next();

            // The class id is the one-based position in file order, matched ignoring case after
            // trimming. Returns -1 when no class matches.
            if (me.getValue().toString().trim().toLowerCase().compareTo(ModelType) == 0)
                return Idx + 1;
            ++Idx;
        }
        return -1;
    }


    /**
     * Class table: a two-byte count, one skipped byte, then 25-byte records whose first character
     * is the class code and whose rest is the description. The map keeps file order, which
     * retrieveModelTypeId depends on.
     */
    private void loadClassDesc() throws IOException, FilesNotFoundException {
        LinkedHashMap Classes = new LinkedHashMap();
        File fClass = new File(Path + ClassFName);
        if (!fClass.exists())
          throw new FilesNotFoundException(Path + ClassFName);

        DataInputStream din =
            new DataInputStream(new FileInputStream(fClass));

        int b1 = din.readUnsignedByte();
        int b2 = din.readUnsignedByte();
        long NumClasses = b1 * Long256 + b2;

        din.skip(1);

        byte[] aRec = new byte[ClassRecLen];

        for (int i = 0; i < NumClasses; i++) {
            din.read(aRec, 0, ClassRecLen);

            String strRec = new String(aRec, "UTF-8").trim();
            Classes.put(strRec.substring(0, 1),
                        strRec.substring(1, strRec.length()));
        }

        din.close();

        Descriptions.put(ClassFName, Classes);
    }

    /**
     * Lists model numbers for description uRecNum (zero-based) and a nine-character VIN. The index
     * is sorted by (VID, VIN), where VID is the one-based description record.
     */
    private Vector getModelNumbers(long uRecNum, String VIN) throws FilesNotFoundException,
                                                                  IOException {

        Vector ModelNumberVect = new Vector();
        long Idx = 0;
        ModelNumberIndexRec rec = null;
        ModelNumberIndexRec FoundRec = null;

        long RecNum = uRecNum + 1;

        if (!Descriptions.containsKey(ModelNumberIndexFName))
            loadModelNumberIndex();

        Vector RecVect = (Vector)Descriptions.get(ModelNumberIndexFName);

        rec = new ModelNumberIndexRec();
        rec.VIN = VIN;
        rec.VID = RecNum;

        // binarySearch finds some entry with this VID and VIN, not necessarily the first. If none
        // is found, the list is empty.
        Idx = Collections.binarySearch(RecVect, rec);

        if (Idx < 0)
            return ModelNumberVect;

        FoundRec = (ModelNumberIndexRec)RecVect.elementAt((int)Idx);

        if (!Descriptions.containsKey(ModelNumberFName))
            loadModelNumbers();

        Vector ModelNumbers = (Vector)Descriptions.get(ModelNumberFName);

        // Move back to the first index record for this description
        while (FoundRec.VID == RecNum) {
            if (--Idx > -1)
                FoundRec = (ModelNumberIndexRec)RecVect.elementAt((int)Idx);
            else
                break;
        }
        Idx++;
        FoundRec = (ModelNumberIndexRec)RecVect.elementAt((int)Idx);

        while (FoundRec.VID == RecNum) {

            if (FoundRec.VIN.equals(VIN)) {
                // ModelNumberID is one-based into the model number list.
                String ModelNo = (String)ModelNumbers.elementAt((int)FoundRec.ModelNumberID -
                                                                1);
                ModelNumberVect.add(ModelNo);
            }

            Idx++;
            if (Idx < RecVect.size())
                FoundRec = (ModelNumberIndexRec)RecVect.elementAt((int)Idx);
            else
                break;
        }

        return ModelNumberVect;

    }

    /**
     * Index entry ordering: description record first, then VIN pattern. ModelNumberID plays no
     * part, so a search key without it equals any entry with the same pair.
     */
    private class ModelNumberIndexRec implements Comparable {
        long VID;
        String VIN;
        long ModelNumberID;
          
        public ModelNumberIndexRec() {}
        
        public int compareTo(Object o) {
            ModelNumberIndexRec rec = (ModelNumberIndexRec)o;
          
            if (VID != rec.VID)
              return (int)(VID - rec.VID);
            else
              return this.VIN.compareTo(rec.VIN);
        }
    }

    /**
     * Model numbers are 10-character records after a 13-byte header in newest files. Reading stops
     * at a short read or any error.
     */
    private void loadModelNumbers() throws FilesNotFoundException, IOException {
        String TempModelNum = "";
        boolean EndOfFile = false;

        Vector ModelNumbers = new Vector();

        long RecLen = 10L;

        File fModelNumbers = new File(Path + ModelNumberFName);
        if (!fModelNumbers.exists())
          throw new FilesNotFoundException(Path + ModelNumberFName);
        // BB Value file ------------------------------------------------------------
        DataInputStream din =
            new DataInputStream(new FileInputStream(fModelNumbers));
        if (NewestFiles)
            din.skipBytes(13);
        else
            din.skipBytes(2);
        byte[] aRec = new byte[(int)RecLen];
        while (!EndOfFile) {
            try {
                int q = din.read(aRec, 0, (int)RecLen);
                if (q < RecLen) {
                    EndOfFile = true;
                } else {
                    TempModelNum = new String(aRec, "UTF-8");
                    ModelNumbers.add(TempModelNum.trim());
                }
            } catch (Exception e) {
                EndOfFile = true;
            }
        }

        din.close();

        Descriptions.put(ModelNumberFName, ModelNumbers);

    }


    /**
     * Index records are 13 bytes: a two-byte VID, a nine-character VIN and a two-byte model number
     * id. The list is sorted after loading, so binarySearch works whatever the file order.
     */
    private void loadModelNumberIndex() throws FilesNotFoundException,
                                               IOException {

        boolean EndOfFile = false;

        Vector ModelNumberIndex = new Vector();

        long RecLen = ModelNumberIndexRecLen;

        File fModelNumberIndex = new File(Path + ModelNumberIndexFName);
        if (!fModelNumberIndex.exists())
          throw new FilesNotFoundException(Path + ModelNumberIndexFName);
        // BB Value file ------------------------------------------------------------
        DataInputStream din =
            new DataInputStream(new FileInputStream(fModelNumberIndex));
        if (NewestFiles)
            din.skipBytes(13);
        else
            din.skipBytes(3);

        byte[] aRec = new byte[(int)RecLen - 4];

        while (!EndOfFile) {
            try {
                ModelNumberIndexRec rec = new ModelNumberIndexRec();

                int b1 = din.readUnsignedByte();
                int b2 = din.readUnsignedByte();

                rec.VID = (b1 * Long256) + b2;
                din.read(aRec, 0, (int)RecLen - 4);
                rec.VIN = new String(aRec, "UTF-8");

                b1 = din.readUnsignedByte();
                b2 = din.readUnsignedByte();

                rec.ModelNumberID = (b1 * Long256) + b2;
                ModelNumberIndex.add(rec);
            } catch (EOFException e) {
                EndOfFile = true;
            }
        }

        din.close();

        Collections.sort(ModelNumberIndex);
        Descriptions.put(ModelNumberIndexFName, ModelNumberIndex);

    }

    /**
     * Binary search of the UVC index. Records are seven bytes: a four-byte big-endian number, then
     * a two-byte one-based description record. Returns 0 when the UVC is not found.
     */
    private long retrieveUVCId(String UVC) throws IOException,
        FilesNotFoundException {

        long NewRecNum = 0;
        long DescRecCount = 0;
        long Offset2 = 2L;
        long Offset = 2L;

        // Find Record
        long lo = 0L;
        long hi = 0L;
        long RecNum = 0L;
        long DescRecNum = 0L;

        File fStd = new File(Path + UVCFName);
        if (!fStd.exists())
          throw new FilesNotFoundException(Path + UVCFName);

        boolean NotFound = true;

        RandomAccessFile fQuery = new RandomAccessFile(fStd, "r");

        if (NewestFiles) {
            fQuery.seek(10L);
            // Get Number of Records
            int b1 = unsignedByteToInt(fQuery.readByte());
            int b2 = unsignedByteToInt(fQuery.readByte());
            int b3 = unsignedByteToInt(fQuery.readByte());
            DescRecCount = (b1 * Long65536) + (b2 * Long256) + b3;
            Offset2 = 10L;
            Offset = 13L;
        } else {
            int b1 = unsignedByteToInt(fQuery.readByte());
            int b2 = unsignedByteToInt(fQuery.readByte());
            DescRecCount = (b1 * Long256) + b2;
        }

        fQuery.seek(Offset2);

        hi = DescRecCount;
        lo = 0L;

        // Binary search on the UVC number
        while (NotFound) {
            if (hi == lo)
                break;// Record Not Found

            RecNum = ((hi - lo) / 2) + lo;
            if (RecNum == NewRecNum)// Record Not Found
                break;

            fQuery.seek((RecNum * UVCRecLen) + Offset);
            int b1;
            int b2;
            int b3;
            int b4;
            try {
                b1 = unsignedByteToInt(fQuery.readByte());
                b2 = unsignedByteToInt(fQuery.readByte());
                b3 = unsignedByteToInt(fQuery.readByte());
                b4 = unsignedByteToInt(fQuery.readByte());
            } catch (EOFException e) {
                break;
            }

            // Example: bytes 0x00 0x01 0x00 0x00 give 65536.
            long CompUVC = (b1 * Long16777216) + (b2 * Long65536) +
                           (b3 * Long256) + b4;

            // Compares as strings, so the order matches numeric order only while both sides have
            // the same number of digits. The index has to be sorted in that string order.
            int CompValue = UVC.compareTo(String.valueOf(CompUVC));

            if (CompValue == 0) {
                NotFound = false;

                b1 = unsignedByteToInt(fQuery.readByte());
                b2 = unsignedByteToInt(fQuery.readByte());
                DescRecNum = (b1 * Long256 + b2);
            } else if (CompValue > 0)
                lo = RecNum;
            else
                hi = RecNum;

            NewRecNum = RecNum;

        }
        fQuery.close();

        return DescRecNum;
    }


    /**
     * Reads the four-byte record count at offset 10 and sets VINRecOffset to 14, the first record.
     * Callers rely on this side effect before computing record offsets.
     */
    private long getVINRecCount(RandomAccessFile VIN) throws IOException {

        VINRecOffset = 14L;

        VIN.seek(10L);
        int b1 = unsignedByteToInt(VIN.readByte());
        int b2 = unsignedByteToInt(VIN.readByte());
        int b3 = unsignedByteToInt(VIN.readByte());
        int b4 = unsignedByteToInt(VIN.readByte());

        return (b1 * Long16777216 + b2 * Long65536 + b3 * Long256 + b4);

    }

    /**
     * The version is three ASCII digits at offset 7, e.g. "002" parses to 2. Non-digits make
     * parseInt throw.
     */
    private int getFileVersion(RandomAccessFile VIN) throws IOException {
        StringBuffer Version = new StringBuffer(3);

        VIN.seek(7);
        for (int ii = 0; ii < 3; ii++)
            Version.append((char)VIN.readByte());

        return Integer.parseInt(Version.toString());
    }

    /**
     * Version 2 VIN files use 16-byte records, and all others 17, because the VIN add/deduct id is
     * two bytes in version 2 and three otherwise.
     */
    private void setVINRecLength() throws IOException, FilesNotFoundException {
        File fVIN = new File(Path + VINFName);
        if (!fVIN.exists())
          throw new FilesNotFoundException(Path + VINFName);

        RandomAccessFile VIN = new RandomAccessFile(fVIN, "r");

        if (getFileVersion(VIN) == 2)
            VINRecLength = Version2VINRecLen;
        else
            VINRecLength = Version3VINRecLen;

        VIN.close();
    }

    /**
     * Fills VINIds with every VIN file record whose nine-character pattern equals VIN, ignoring
     * case. The file is sorted by pattern. A binary search finds one match, the walk steps back to
     * the first match, and then collects forward. Throws VINNotFoundException when nothing
     * matches.
     */
    private void retrieveVINId(String VIN) throws IOException,
        FilesNotFoundException, VINNotFoundException {

        boolean NotFound = true;
        StringBuffer FPat = new StringBuffer(9);

        int Idx = 0;
        long lo = 0;
        long hi = 0;
        long RecNum = 0;
        long NewRecNum = 0;
        long DescRecCount = 0;
        long Offset = 1L;

        ClearVINIDs();

        File fVIN = new File(Path + VINFName);
        if (!fVIN.exists())
          throw new FilesNotFoundException(Path + VINFName);


        if (VIN.length() == 17) {
            FPat.append(VIN.substring(0, 7));
            FPat.append(VIN.substring(9, 9));
        } else
            FPat.append(VIN.substring(0, 9));

        // Match VIN
        VIN = FPat.toString();

        FPat.delete(0, 9);

        // The record length is read lazily when setPath could not read it.
        if (VINRecLength == 0L)
            setVINRecLength();

        RandomAccessFile Query = new RandomAccessFile(fVIN, "r");

        DescRecCount = getVINRecCount(Query);

        getFileVersion(Query);

        // Search
        hi = DescRecCount;

        while (NotFound) {
            RecNum = ((hi - lo) / 2) + lo;
            if (hi == lo || RecNum == NewRecNum)
                break;

            Offset = VINRecOffset + (VINRecLength * RecNum);

            Query.seek(Offset);

            String ETSVIN;

            try {

                for (int i = 0; i < 9; i++)
                    FPat.append((char)Query.readByte());

                ETSVIN = FPat.toString();
                FPat.delete(0, 9);
            } catch (EOFException e) {
                break;
            }


            int CompValue = VIN.compareToIgnoreCase(ETSVIN);

            if (CompValue == 0)
                NotFound = false;
            else if (CompValue > 0)
                lo = RecNum;
            else
                hi = RecNum;

            NewRecNum = RecNum;
        }

        if (NotFound) {
            Query.close();
            throw new VINNotFoundException();
        }

        // Step back to the first record with a matching VIN
        if (Offset > VINRecOffset) {
            while (Offset > VINRecOffset) {
                long PrevOffset = Offset - VINRecLength;

                Query.seek(PrevOffset);
                String ETSVIN;

                for (int i = 0; i < 9; i++)
                    FPat.append((char)Query.readByte());
                ETSVIN = FPat.toString();
                FPat.delete(0, 9);

                if (VIN.compareToIgnoreCase(ETSVIN) != 0) {
                    Offset = PrevOffset + VINRecLength;
                    break;
                }

                Offset = PrevOffset;
            }
        }

        Idx = 0;
        long CurrOffset = Offset;

        while (true) {

            String ETSVIN;

            try {

                Query.seek(CurrOffset);

                for (int i = 0; i < 9; i++)
                    FPat.append((char)Query.readByte());
                ETSVIN = FPat.toString();
                FPat.delete(0, 9);

            } catch (EOFException e) {
                break;
            }

            if (VIN.compareToIgnoreCase(ETSVIN) != 0)
                break;

            // Ids are stored one-based. VINData keeps them zero-based, so a stored 0 becomes -1,
            // meaning none.
            int b1 = unsignedByteToInt(Query.readByte());
            int b2 = unsignedByteToInt(Query.readByte());

            VINData myVin = VINIds[Idx];
            myVin.setVINId(b1 * Long256 + b2);
            myVin.setVIN(VIN);

            if (VINRecLength == Version2VINRecLen) {
                b1 = unsignedByteToInt(Query.readByte());
                b2 = unsignedByteToInt(Query.readByte());
                myVin.setVINADId(b1 * Long256 + b2);
            } else {
                b1 = unsignedByteToInt(Query.readByte());
                b2 = unsignedByteToInt(Query.readByte());
                int b3 = unsignedByteToInt(Query.readByte());
                myVin.setVINADId(b1 * Long65536 + b2 * Long256 + b3);
            }

            b1 = unsignedByteToInt(Query.readByte());
            b2 = unsignedByteToInt(Query.readByte());

            myVin.setEngineID(b1 * Long256 + b2);

            // Moves a whole record forward. The record length also covers a byte not read above.
            CurrOffset += VINRecLength;

            Idx += 1;
        }

        // Close
        Query.close();

        if (VINIds[0].getVINId() < 0)
            throw new VINNotFoundException();

    }


    /**
     * Maps a four-digit year onto the 30-character VIN year alphabet, which repeats every 30
     * years: 1980 gives 'A', 2001 gives '1', and 2010 gives 'A' again. Years before 1980 give a
     * negative index and throw.
     */
    private String getYearCode(String year) {
        StringBuffer sb = new StringBuffer();
        char[] AlphaNumChar =
        { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N',
          'P', 'R', 'S', 'T', 'V', 'W', 'X', 'Y', '1', '2', '3', '4', '5',
          '6', '7', '8', '9' };
        int yr = Integer.parseInt(year) - 1980;

        yr = yr % 30;

        sb.append(AlphaNumChar[yr]);

        return sb.toString();
    }


    private String retrieveYearName(long N) throws IOException,
        FilesNotFoundException {
        if (N == 0L)
            return "";

        if (!Descriptions.containsKey(YearFName))
            loadYears();

        ArrayList YearVect = (ArrayList)Descriptions.get(YearFName);

        return (String)YearVect.get((int)N - 1);
    }


    /**
     * Loads all years once per file name. Each record is four characters plus one skipped byte.
     */
    private void loadYears() throws IOException, FilesNotFoundException {
        ArrayList YearVect = new ArrayList();

        File fYears = new File(Path + YearFName);
        if (!fYears.exists())
          throw new FilesNotFoundException(Path + YearFName);

        RandomAccessFile Values = new RandomAccessFile(fYears, "r");
        if (NewestFiles)
            Values.seek(10);
        else
            Values.seek(0);

        byte[] aRec = new byte[4];

        boolean EndOfFile = false;

        while (!EndOfFile) {
            int q = Values.read(aRec, 0, 4);
            if (q == 4) {
                YearVect.add(new String(aRec, "UTF-8"));
                Values.readUnsignedByte();
            } else {
                EndOfFile = true;
            }
        }
        Values.close();

        Descriptions.put(YearFName, YearVect);
    }


    private String retrieveMakeName(long N) throws IOException,
        FilesNotFoundException {

        if (N == 0L)
            return "";

        if (!Descriptions.containsKey(MakeFName))
            loadMakes();

        ArrayList MakeVect = (ArrayList)Descriptions.get(MakeFName);

        return (String)MakeVect.get((int)N - 1);

    }

    /**
     * A count, then 15-character names each followed by one byte, 16 bytes in all. Newest files
     * have 13 bytes before the first name.
     */
    private void loadMakes() throws IOException, FilesNotFoundException {

        long NoRec = 0;

        ArrayList MakeVect = new ArrayList();

        File fMakes = new File(Path + MakeFName);
        if (!fMakes.exists())
          throw new FilesNotFoundException(Path + MakeFName);

        RandomAccessFile Values = new RandomAccessFile(fMakes,
                "r");
        if (NewestFiles) {
            Values.seek(10L);

            int b1 = unsignedByteToInt(Values.readByte());

            int b2 = unsignedByteToInt(Values.readByte());

            int b3 = unsignedByteToInt(Values.readByte());

            NoRec = b1 * Long65536 + b2 * Long256 + b3;
        } else {
            int b1 = unsignedByteToInt(Values.readByte());
            int b2 = unsignedByteToInt(Values.readByte());
            NoRec = (b1 * Long256) + b2;
        }

        byte[] aRec = new byte[15];

        for (int i = 0; i < NoRec; i++) {
            Values.read(aRec, 0, 15);
            MakeVect.add(new String(aRec, "UTF-8"));
            Values.readUnsignedByte();
        }
        Values.close();

        Descriptions.put(MakeFName, MakeVect);

    }


    private String retrieveModelName(long N)
        throws IOException, FilesNotFoundException {

        if (N == 0L)
            return "";

        if (!Descriptions.containsKey(ModelFName))
            loadModels();

        ArrayList ModelVect = (ArrayList)Descriptions.get(ModelFName);

        return (String)ModelVect.get((int)N - 1);

    }

    /**
     * 20-character names plus one byte, matching ModelsRecLen 21. Names keep their trailing
     * blanks.
     */
    private void loadModels() throws IOException, FilesNotFoundException {

        long NoRec = 0;

        ArrayList ModelVect = new ArrayList();

        File fModels = new File(Path + ModelFName);
        if (!fModels.exists())
          throw new FilesNotFoundException(Path + ModelFName);

        RandomAccessFile Values = new RandomAccessFile(fModels,
                "r");
        if (NewestFiles) {
            Values.seek(10L);
            int b1 = unsignedByteToInt(Values.readByte());
            int b2 = unsignedByteToInt(Values.readByte());
            int b3 = unsignedByteToInt(Values.readByte());
            NoRec = b1 * Long65536 + b2 * Long256 + b3;
        } else {
            int b1 = unsignedByteToInt(Values.readByte());
            int b2 = unsignedByteToInt(Values.readByte());
            NoRec = (b1 * Long256) + b2;
        }
        byte[] aRec = new byte[20];

        for (int i = 0; i < NoRec; i++) {
            Values.read(aRec, 0, 20);
            ModelVect.add(new String(aRec, "UTF-8"));
            Values.readUnsignedByte();
        }
        Values.close();

        Descriptions.put(ModelFName, ModelVect);

    }


    private String retrieveStyleName(long N)
        throws IOException, FilesNotFoundException {
        if (N == 0L)
            return "";

        if (!Descriptions.containsKey(StyleFName))
            loadStyles();

        ArrayList StyleVect = (ArrayList)Descriptions.get(StyleFName);

        return (String)StyleVect.get((int)N - 1);
    }

    private void loadStyles() throws IOException, FilesNotFoundException {
        long NoRec = 0;

        ArrayList StyleVect = new ArrayList();

        File fStyles = new File(Path + StyleFName);
        if (!fStyles.exists())
          throw new FilesNotFoundException(Path + StyleFName);

        RandomAccessFile Values = new RandomAccessFile(fStyles,
                "r");
        if (NewestFiles) {
            Values.seek(10L);

            int b1 = unsignedByteToInt(Values.readByte());

            int b2 = unsignedByteToInt(Values.readByte());

            int b3 = unsignedByteToInt(Values.readByte());

            NoRec = b1 * Long65536 + b2 * Long256 + b3;
        } else {
            int b1 = unsignedByteToInt(Values.readByte());
            int b2 = unsignedByteToInt(Values.readByte());
            NoRec = (b1 * Long256) + b2;
        }

        byte[] aRec = new byte[20];

        for (int i = 0; i < NoRec; i++) {
            Values.read(aRec, 0, 20);
            StyleVect.add(new String(aRec, "UTF-8"));
            Values.readUnsignedByte();
        }
        Values.close();

        Descriptions.put(StyleFName, StyleVect);

    }


    private String retrieveSeriesName(long N)
        throws IOException, FilesNotFoundException {
        if (N == 0L) return "";

        if (!Descriptions.containsKey(SeriesFName))
            loadSeries();

        ArrayList SeriesVect = (ArrayList)Descriptions.get(SeriesFName);

        return (String)SeriesVect.get((int)N - 1);

    }

    private void loadSeries() throws IOException, FilesNotFoundException {
        long NoRec = 0;

        ArrayList SeriesVect = new ArrayList();

        File fSeries = new File(Path + SeriesFName);
        if (!fSeries.exists())
          throw new FilesNotFoundException(Path + SeriesFName);

        RandomAccessFile Values = new RandomAccessFile(fSeries,
                "r");
        if (NewestFiles) {
            Values.seek(10L);
            int b1 = unsignedByteToInt(Values.readByte());
            int b2 = unsignedByteToInt(Values.readByte());
            int b3 = unsignedByteToInt(Values.readByte());
            NoRec = b1 * Long65536 + b2 * Long256 + b3;
        } else {
            int b1 = unsignedByteToInt(Values.readByte());
            int b2 = unsignedByteToInt(Values.readByte());
            NoRec = (b1 * Long256) + b2;
        }

        byte[] aRec = new byte[20];

        for (int i = 0; i < NoRec; i++) {
            Values.read(aRec, 0, 20);
            SeriesVect.add(new String(aRec, "UTF-8"));
            Values.readUnsignedByte();
        }
        Values.close();

        Descriptions.put(SeriesFName, SeriesVect);

    }


    public Vector getMileage(String yearCode,
                             String MileageCat) throws IOException,
        FilesNotFoundException {

        Vector MileageVect = new Vector();

        // Uses its own mileage object, so the one used by valuations keeps its state.
        BBMileage mMileage = new BBMileage(Path, MileageFName);
        mMileage.setCanadianData(CanadianData);
        MileageVect = mMileage.get(yearCode, MileageCat);

        return MileageVect;
    }

    public Vector getMileage(String yearCode, String MileageCat,
                             String fullYear) throws IOException,
        FilesNotFoundException {

        Vector MileageVect = new Vector();

        BBMileage mMileage = new BBMileage(Path, MileageFName);
        mMileage.setCanadianData(CanadianData);
        // Get Mileages -------------------------------------------------------------------
        MileageVect = mMileage.get(yearCode, MileageCat, fullYear);

        return MileageVect;

    }

    /**
     * Linear scan of four-character years in five-byte records, exact match, returning the
     * one-based position. The years file has no count field, so newest files start at offset 10.
     */
    private long retrieveYearId(String Year) throws IOException,
        InvalidYearException, FilesNotFoundException {

        StringBuffer FPat = new StringBuffer(5);

        // Check Valid Length
        if (Year == null || Year.length() != 4)
            throw new InvalidYearException();

        File fYears = new File(Path + YearFName);
        if (!fYears.exists())
          throw new FilesNotFoundException(Path + YearFName);

        RandomAccessFile QueryFile = new RandomAccessFile(fYears, "r");

        long RecNum = 1;

        long Offset = NewestFiles ? 10L : 0L;

        QueryFile.seek(Offset);

        String ETSValue = "";

        boolean EndOfFile = false;

        while (!EndOfFile) {
            try {
                int i = 0;
                while (i < 4L) {
                    int b = QueryFile.readByte();
                    FPat.append((char)b);
                    i++;
                }

                ETSValue = FPat.toString();

                FPat.delete(0, 4);

            } catch (EOFException e) {
                EndOfFile = true;
                break;
            }

            if (Year.compareTo(ETSValue) == 0)
                break;

            RecNum += 1;

            Offset = Offset + YearsRecLen;
            QueryFile.seek(Offset);

        }
        QueryFile.close();

        if (EndOfFile)
            throw new InvalidYearException();

        return RecNum;
    }


    /**
     * Linear scan of 15-character make names in 16-byte records, ignoring case after trimming.
     * Returns the one-based position, or throws InvalidMakeException at end of file.
     */
    private long retrieveMakeId(String Make)
        throws IOException, FilesNotFoundException, InvalidMakeException {

        StringBuffer FPat = new StringBuffer(30);

        // Check Valid Length
        if (Make == null || Make.length() == 0)
            throw new InvalidMakeException();

        File fMakes = new File(Path + MakeFName);
        if (!fMakes.exists())
          throw new FilesNotFoundException(Path + MakeFName);

        RandomAccessFile QueryFile = new RandomAccessFile(fMakes, "r");

        long Offset = NewestFiles ? 13L : 2L;

        QueryFile.seek(Offset);

        Make = Make.trim();

        long RecNum = 1;
        String ETSValue = "";

        boolean EndOfFile = false;

        while (!EndOfFile) {
            try {
                int i = 0;
                while (i < 15L) {
                    int b = QueryFile.readByte();

                    FPat.append((char)b);
                    i++;
                }

                ETSValue = FPat.toString().trim();

                // delete clamps its end to the buffer length, so this clears the 15 characters
                // just read.
                FPat.delete(0, 29);

            } catch (EOFException e) {
                EndOfFile = true;
                break;
            }

            if (Make.compareToIgnoreCase(ETSValue) == 0)
                break;

            RecNum += 1;

            Offset = Offset + MakesRecLen;
            QueryFile.seek(Offset);
        }
        QueryFile.close();

        if (EndOfFile)
            throw new InvalidMakeException();

        return RecNum;
    }


    /**
     * "BASE" in any case means model 0, and the file is not read. Otherwise this is a binary
     * search over 20-character names, which must be sorted ignoring case, with blanks trimmed on
     * both sides. Returns the one-based position.
     */
    private long retrieveModelId(String Model) throws IOException,
        FilesNotFoundException, InvalidModelException {

        StringBuffer FPat = new StringBuffer(30);

        Model = Model.trim();

        // Check Valid Length
        if (Model == null || Model.length() == 0)
            throw new InvalidModelException();

        if (Model.compareToIgnoreCase("BASE") == 0)
            return 0;

        File fModels = new File(Path + ModelFName);
        if (!fModels.exists())
          throw new FilesNotFoundException(Path + ModelFName);

        RandomAccessFile QueryFile = new RandomAccessFile(fModels, "r");

        long RecLen = ModelsRecLen;

        long b1;
        long b2;
        long b3;

        long NoRec = 0;

        long Offset = 2L;

        if (NewestFiles) {
            QueryFile.seek(10L);
            b1 = unsignedByteToInt(QueryFile.readByte());
            b2 = unsignedByteToInt(QueryFile.readByte());
            b3 = unsignedByteToInt(QueryFile.readByte());
            NoRec = b1 * Long65536 + b2 * Long256 + b3;
            Offset = 13L;
        } else {
            b1 = unsignedByteToInt(QueryFile.readByte());
            b2 = unsignedByteToInt(QueryFile.readByte());
            NoRec = (b1 * Long256) + b2;
        }

        long OldRecNum = 0L;
        long NewRecNum = 0L;
        long RecNum = 0L;
        long ModelID = 0L;

        boolean NotFound = true;

        while (NotFound) {
            if (NoRec == NewRecNum)
                break;

            RecNum = ((NoRec - NewRecNum) / 2) + NewRecNum; //Div 2

            if (RecNum == OldRecNum)
                break;

            long RecOffset = RecNum * RecLen + Offset;

            QueryFile.seek(RecOffset);

            for (int r = 0; r < 20L; r++)
                FPat.append((char)QueryFile.readByte());

            String DBVal = FPat.toString().trim();

            FPat.delete(0, 29);

            int matched = Model.compareToIgnoreCase(DBVal);

            if (matched == 0) {
                // One-based id, e.g. RecOffset 13 + 4 × 21 = 97 gives 5.
                ModelID = (RecOffset - Offset) / RecLen + 1L;
                NotFound = false;
                OldRecNum = RecNum;
            } else if (matched > 0) {
                NewRecNum = RecNum;
                OldRecNum = NewRecNum;
            } else {
                NoRec = RecNum;
                OldRecNum = NoRec;
            }
        }

        QueryFile.close();

        if (NotFound)
            throw new InvalidModelException();

        return ModelID;
    }


    /**
     * An empty series means series 0. Otherwise the search works like retrieveModelId.
     */
    private long retrieveSeriesId(String Series)
        throws IOException, FilesNotFoundException, InvalidSeriesException {

        StringBuffer FPat = new StringBuffer(30);

        Series = Series.trim();

        if ((Series == null) || (Series.length() == 0))
            return 0;

        File fSeries = new File(Path + SeriesFName);
        if (!fSeries.exists())
          throw new FilesNotFoundException(Path + SeriesFName);

        RandomAccessFile QueryFile = new RandomAccessFile(fSeries, "r");

        long RecLen = SeriesRecLen;

        long b1;
        long b2;
        long b3;

        long NoRec = 0;

        long Offset = 2L;

        if (NewestFiles) {
            QueryFile.seek(10L);
            b1 = unsignedByteToInt(QueryFile.readByte());
            b2 = unsignedByteToInt(QueryFile.readByte());
            b3 = unsignedByteToInt(QueryFile.readByte());
            NoRec = b1 * Long65536 + b2 * Long256 + b3;
            Offset = 13L;
        } else {

            b1 = unsignedByteToInt(QueryFile.readByte());

            b2 = unsignedByteToInt(QueryFile.readByte());

            NoRec = (b1 * Long256) + b2;
        }

        long OldRecNum = 0L;
        long NewRecNum = 0L;
        long RecNum = 0L;
        long SeriesID = 0L;

        boolean NotFound = true;

        while (NotFound) {
            if (NoRec == NewRecNum)
                break;

            RecNum = ((NoRec - NewRecNum) / 2) + NewRecNum; //Div 2

            if (RecNum == OldRecNum)
                break;

            long RecOffset = RecNum * RecLen + Offset;

            QueryFile.seek(RecOffset);

            for (int r = 0; r < 20L; r++)
                FPat.append((char)QueryFile.readByte());

            String DBVal = FPat.toString().trim();

            FPat.delete(0, 29);

            int matched = Series.compareToIgnoreCase(DBVal);

            if (matched == 0) {
                SeriesID = (RecOffset - Offset) / RecLen + 1L;
                NotFound = false;
                OldRecNum = RecNum;
            } else if (matched > 0) {
                NewRecNum = RecNum;
                OldRecNum = NewRecNum;
            } else {
                NoRec = RecNum;
                OldRecNum = NoRec;
            }
        }

        QueryFile.close();

        if (NotFound)
            throw new InvalidSeriesException();

        return SeriesID;

    }


    /**
     * The same search as retrieveModelId, except that an empty style throws InvalidStyleException.
     */
    private long retrieveStyleId(String Style)
        throws IOException, FilesNotFoundException, InvalidStyleException {

        StringBuffer FPat = new StringBuffer(30);

        Style = Style.trim();

        if ((Style == null) || (Style.length() == 0))
            throw new InvalidStyleException();

        File fStyles = new File(Path + StyleFName);
        if (!fStyles.exists())
          throw new FilesNotFoundException(Path + StyleFName);

        RandomAccessFile QueryFile = new RandomAccessFile(fStyles, "r");

        long RecLen = StylesRecLen;

        long b1;
        long b2;
        long b3;

        long NoRec = 0;

        long Offset = 2L;

        if (NewestFiles) {
            QueryFile.seek(10L);
            b1 = unsignedByteToInt(QueryFile.readByte());
            b2 = unsignedByteToInt(QueryFile.readByte());
            b3 = unsignedByteToInt(QueryFile.readByte());
            NoRec = b1 * Long65536 + b2 * Long256 + b3;
            Offset = 13L;
        } else {

            b1 = unsignedByteToInt(QueryFile.readByte());

            b2 = unsignedByteToInt(QueryFile.readByte());

            NoRec = (b1 * Long256) + b2;
        }

        long OldRecNum = 0L;
        long NewRecNum = 0L;
        long RecNum = 0L;
        long StyleID = 0L;

        boolean NotFound = true;

        while (NotFound) {
            if (NoRec == NewRecNum)
                break;

            RecNum = ((NoRec - NewRecNum) / 2) + NewRecNum; //Div 2

            if (RecNum == OldRecNum)
                break;

            long RecOffset = RecNum * RecLen + Offset;

            QueryFile.seek(RecOffset);

            for (int r = 0; r < 20L; r++)
                FPat.append((char)QueryFile.readByte());

            String DBVal = FPat.toString().trim();

            FPat.delete(0, 29);

            int matched = Style.compareToIgnoreCase(DBVal);

            if (matched == 0) {
                StyleID = (RecOffset - Offset) / RecLen + 1L;
                NotFound = false;
                OldRecNum = RecNum;
            } else if (matched > 0) {
                NewRecNum = RecNum;
                OldRecNum = NewRecNum;
            } else {
                NoRec = RecNum;
                OldRecNum = NoRec;
            }
        }

        QueryFile.close();

        if (NotFound)
            throw new InvalidStyleException();

        return StyleID;
    }


    /**
     * Binary search of the year/make index for YearID and MakeID, where MakeID 0 matches any make
     * of the year. Records are five bytes: year, make, then a two-byte one-based description
     * record. Returns the description record of the first matching entry, or throws
     * VehicleNotFoundException.
     */
    private long retrieveYearMakeId(long YearID,
                                    long MakeID) throws IOException,
        FilesNotFoundException, VehicleNotFoundException {
        long RecOffset;
        long Offset;
        long NoRec;
        long RecLen = YearMakeRecLen;
        long YearMakeID = 0L;

        File fYearMake = new File(Path + YearMakeFName);
        if (!fYearMake.exists())
          throw new FilesNotFoundException(Path + YearMakeFName);

        RandomAccessFile Values = new RandomAccessFile(fYearMake, "r");

        if (NewestFiles) {
            Values.seek(10L);
            int b1 = unsignedByteToInt(Values.readByte());
            int b2 = unsignedByteToInt(Values.readByte());
            int b3 = unsignedByteToInt(Values.readByte());
            NoRec = b1 * Long65536 + b2 * Long256 + b3;
            Offset = 13L;
            RecOffset = 10L;
        } else {
            int b1 = unsignedByteToInt(Values.readByte());
            int b2 = unsignedByteToInt(Values.readByte());
            NoRec = (b1 * Long256) + b2;
            Offset = 2L;
            RecOffset = 0L;
        }

        boolean Found = false;

        long NewRecNum = 0L;
        long OldRecNum = 0L;

        long DBYear;
        long DBMake;

        Values.seek(RecOffset);

        // Binary search on year and make
        while (!Found && NoRec != NewRecNum) {
            long RecNum = ((NoRec - NewRecNum) / 2) + NewRecNum; //Div 2

            if (RecNum == OldRecNum)
                break;

            RecOffset = RecLen * RecNum + Offset;

            Values.seek(RecOffset);

            DBYear = Values.readByte();

            DBMake = Values.readByte();

            if ((DBYear == YearID && MakeID == 0L) ||
                (DBYear == YearID && DBMake == MakeID)) {
                OldRecNum = RecNum;
                Found = true;
            } else if (DBYear == YearID ? DBMake < MakeID : DBYear < YearID) {
                NewRecNum = RecNum;
                OldRecNum = NewRecNum;
            } else {
                NoRec = RecNum;
                OldRecNum = NoRec;
            }
        }

        // Step back to the first matching record
        if (RecOffset > 0 && Found) {
            boolean FirstFound = false;

            while (OldRecNum >= 0 && !FirstFound) {
                OldRecNum -= 1;

                if (OldRecNum >= 0) {
                    Values.seek(OldRecNum * RecLen + Offset);

                    DBYear = Values.readByte();

                    DBMake = Values.readByte();

                    if ((DBYear != YearID && MakeID == 0L) ||
                        (DBYear == YearID && MakeID != 0L && DBMake != MakeID) ||
                        DBYear != YearID)
                        FirstFound = true;
                } else
                    FirstFound = true;
            }
        }

        if (Found) {
            // After stepping back, OldRecNum is the last non-matching record (or -1), so OldRecNum
            // + 1 is the first match. The + 2 skips its year and make bytes.
            Values.seek((OldRecNum + 1L) * RecLen + Offset + 2L);

            int b1 = unsignedByteToInt(Values.readByte());
            int b2 = unsignedByteToInt(Values.readByte());

            YearMakeID = (b1 * Long256) + b2;
        }

        Values.close();

        if (!Found) throw new VehicleNotFoundException();

        return YearMakeID;
    }

    /**
     * N is one-based, and anything below 1 gives an empty string. Each table is loaded once per
     * file name.
     */
    private String retrieveDescription(String fName, int RecLen,
                                       long N) throws IOException,
        FilesNotFoundException {

        if (N < 1)
            return "";

        if (!Descriptions.containsKey(fName))
            loadDescriptions(fName, RecLen);

        ArrayList Desc = (ArrayList)Descriptions.get(fName);

        return (String)Desc.get((int)N - 1);

    }

    /**
     * Generic lookup table: each record is RecLn - 1 characters plus one skipped byte, read from
     * offset 10 in newest files (these files have no count field) until a short read.
     */
    private void loadDescriptions(String fName,
                                  int RecLn) throws IOException,
        FilesNotFoundException {
        long RecLen = RecLn - 1;

        ArrayList AL = new ArrayList();

        File fDesc = new File(Path + fName);
        if (!fDesc.exists())
          throw new FilesNotFoundException(Path + fName);

        RandomAccessFile DescFile =
            new RandomAccessFile(fDesc, "r");
        DescFile.seek(NewestFiles ? 10L : 0L);
        byte[] aRec = new byte[(int)RecLen];

        boolean EndOfFile = false;

        while (!EndOfFile) {
            int q = DescFile.read(aRec, 0, (int)RecLen);
            if (q == RecLen) {
                AL.add(new String(aRec, "UTF-8"));
                DescFile.readUnsignedByte();
            } else {
                EndOfFile = true;
            }
        }
        DescFile.close();

        Descriptions.put(fName, AL);
    }

    
    private HashMap createMap(String tag, String value) {
        HashMap newMap = new HashMap();

        newMap.put(tag, value);
        return newMap;
    }

    /**
     * Lists every year in file order from five-byte records and counts one hit.
     */
    public Vector getYears() throws IOException, FilesNotFoundException, RegistrationException {

        Vector yearVect = new Vector();
        StringBuffer FPat = new StringBuffer(5);

        String ETSValue = "";


        _RegistrationInfo.CheckRegistration();
        
        File fYears = new File(Path + YearFName);
        if (!fYears.exists())
          throw new FilesNotFoundException(Path + YearFName);

        RandomAccessFile QueryFile = new RandomAccessFile(fYears, "r");

        long Offset = 0L;

        if (NewestFiles) {
            QueryFile.skipBytes(10);
            Offset = 10L;
        } else
            QueryFile.seek(0);

        boolean EndOfFile = false;

        while (!EndOfFile) {
            try {
                int i = 0;
                while (i < 4L) {
                    int b = QueryFile.readByte();
                    FPat.append((char)b);
                    i++;
                }

                ETSValue = FPat.toString();

                FPat.delete(0, 4);

                yearVect.add(this.createMap(YearTag, ETSValue));

                Offset = Offset + YearsRecLen;
                QueryFile.seek(Offset);

            } catch (EOFException e) {
                EndOfFile = true;
            }
        }
        QueryFile.close();

        this.IncrementHitCounter(1);
        return yearVect;
    }
  
  /**
   * Years that have entries for the named vehicle class, each listed once.
   */
  public Vector getYears(String CType) throws IOException, FilesNotFoundException, RegistrationException
  {
      
    Vector vect = new Vector();
    
    _RegistrationInfo.CheckRegistration();
        
    long ClassID = retrieveModelTypeId(CType);
		
    if (!Descriptions.containsKey(ClassYearMakeFName))
        loadClassYearMakes();

    ArrayList classYearMakeRecs = (ArrayList)Descriptions.get(ClassYearMakeFName);

    // A key with year 0 sorts before every year of the class. On a miss, binarySearch returns
    // -(insertion point) - 1, so e.g. -4 becomes index 3, the first entry of the class.
    int Idx = Collections.binarySearch(classYearMakeRecs, new ClassYearMakeRec((int)ClassID, 0, 0, 0));
    
    // Not found: start at the insertion point
    if (Idx < 0)
      Idx = (Math.abs(Idx) - 1);
    
    ClassYearMakeRec rec = null;
    
    rec = (ClassYearMakeRec)classYearMakeRecs.get(Idx);
    long CurrYearId = -1;

    // Entries are sorted by year within a class, so each year is added once, when it first
    // appears.
    while ((rec.ClassId == ClassID) && (Idx < classYearMakeRecs.size()))
    {
      if (rec.YearId != CurrYearId)
        vect.add(createMap(YearTag, retrieveYearName(rec.YearId)));
      
      CurrYearId = rec.YearId;
      ++Idx;
      if (Idx < classYearMakeRecs.size())
        rec = (ClassYearMakeRec)classYearMakeRecs.get(Idx);
    }
    
    this.IncrementHitCounter(1);
    return vect;
    
  }
  
    /**
     * A class/year/make entry: the three ids plus the one-based description record where that
     * combination starts. Entries order by class, then year, then make. Id plays no part, so a
     * search key with Id 0 equals any entry with the same three ids.
     */
    private class ClassYearMakeRec implements Comparable
    {
      int ClassId;
      int YearId;
      int MakeId;
      long Id;
      
      public ClassYearMakeRec(int ClassId, int YearId, int MakeId, long Id)
      {
        this.ClassId = ClassId;
        this.YearId = YearId;
        this.MakeId = MakeId;
        this.Id = Id;
      }
      
      public int compareTo(Object o) {
          ClassYearMakeRec rec = (ClassYearMakeRec)o;
          if (this.ClassId == rec.ClassId)
          {
            if (this.YearId == rec.YearId)
              return this.MakeId - rec.MakeId;
            else
              return this.YearId - rec.YearId;
          }
          else
              return this.ClassId - rec.ClassId;
      }
  }
  
  
  /**
   * Five-byte records: class, year, make and a two-byte description record. The list is not sorted
   * after loading, so the file must already be in compareTo order for the binary searches.
   */
  private void loadClassYearMakes() throws IOException, FilesNotFoundException
  {
      boolean EndOfFile = false;
    
      ArrayList records = new ArrayList();

      File ClassYearMakeFile = new File(Path + ClassYearMakeFName);
      
      if (!ClassYearMakeFile.exists())
          throw new FilesNotFoundException(Path + ClassYearMakeFName);

      DataInputStream din = new DataInputStream(new FileInputStream(ClassYearMakeFile));
      
      if (NewestFiles) 
          din.skipBytes(13);
      else
          din.skipBytes(2);
      
      byte[] aRec = new byte[ClassYearMakeRecLen];

      while (!EndOfFile) {
          int q = din.read(aRec, 0, ClassYearMakeRecLen);
          
          if (q == ClassYearMakeRecLen)
          {
            int ClassId = unsignedByteToInt(aRec[0]);
            int YearId = unsignedByteToInt(aRec[1]);
            int MakeId = unsignedByteToInt(aRec[2]);
            int b1 = unsignedByteToInt(aRec[3]);
            int b2 = unsignedByteToInt(aRec[4]);
            long Id = b1 * Long256 + b2;
            records.add(new ClassYearMakeRec( ClassId, YearId, MakeId, Id));
          }
          else
            EndOfFile = true;
      }
      din.close();

      Descriptions.put(ClassYearMakeFName, records);
  }


  public Vector getMakes(String Type, String Year) throws IOException, FilesNotFoundException, InvalidYearException, RegistrationException
  {
      
    Vector vect = new Vector();
    
    _RegistrationInfo.CheckRegistration();
        
    long ClassID = retrieveModelTypeId(Type);
    long YearID = retrieveYearId(Year);
		
    if (!Descriptions.containsKey(ClassYearMakeFName))
        loadClassYearMakes();

    ArrayList classYearMakeRecs = (ArrayList)Descriptions.get(ClassYearMakeFName);

    // The same insertion-point step with make 0 lands on the first entry of the class and year.
    int Idx = Math.abs(Collections.binarySearch(classYearMakeRecs, new ClassYearMakeRec((int)ClassID, (int)YearID, 0, 0))) - 1;
    
    ClassYearMakeRec rec = null;
    
    rec = (ClassYearMakeRec)classYearMakeRecs.get(Idx);

    while ((rec.ClassId == ClassID) && (rec.YearId == YearID) && (Idx < classYearMakeRecs.size()))
    {
      vect.add(createMap(MakeTag, retrieveMakeName(rec.MakeId)));
      ++Idx;
      if (Idx < classYearMakeRecs.size())
        rec = (ClassYearMakeRec)classYearMakeRecs.get(Idx);
    }
    
    this.IncrementHitCounter(1);
    return vect;
    
  }
  
    
    /**
     * Makes of one year in file order, each listed once, read from the descriptions starting at
     * the year's first record. Throws InvalidYearException when there are none.
     */
    public Vector getMakes(String Year)
        throws IOException, FilesNotFoundException, VehicleNotFoundException, InvalidYearException, RegistrationException {

        Vector makeVect = new Vector();

        _RegistrationInfo.CheckRegistration();

        if (Year == null || Year.length() != 4)
            throw new InvalidYearException();

        File fVehicle = new File(Path + DescFName);
        if (!fVehicle.exists())
          throw new FilesNotFoundException(Path + DescFName);

        long ReqYearID = retrieveYearId(Year);
        // Make 0 finds the first description of the year.
        long ReqYearMakeID = retrieveYearMakeId(ReqYearID, 0L) - 1;

        RandomAccessFile Values = new RandomAccessFile(fVehicle, "r");

        long Offset;
        long TotalRecs;

        if (NewestFiles) {
            Values.seek(10L);
            int b1 = unsignedByteToInt(Values.readByte());

            int b2 = unsignedByteToInt(Values.readByte());

            int b3 = unsignedByteToInt(Values.readByte());

            TotalRecs = b1 * Long65536 + b2 * Long256 + b3;
            Offset = 13L;
        } else {
            int b1 = unsignedByteToInt(Values.readByte());
            int b2 = unsignedByteToInt(Values.readByte());
            TotalRecs = b1 * Long256 + b2;
            Offset = 2L;
        }

        long RecOffset = (ReqYearMakeID * DescriptionsRecLen) + Offset;
        long CurrRec = RecOffset / DescriptionsRecLen;
        boolean EndOfFile = false;
        long DBMake = 0L;
        long DBYear = 0L;
        long prevMake = 0L;

        while (CurrRec < TotalRecs && !EndOfFile) {
            CurrRec += 1L;
            try {
                Values.seek(RecOffset);
                DBYear = Values.readByte();
                DBMake = Values.readByte();
            } catch (EOFException e) {
                EndOfFile = true;
            }

            // Stops at the first record of another year. Makes are grouped, so comparing with the
            // previous make is enough to list each once.
            if (DBYear != ReqYearID)
                EndOfFile = true;
            else if (DBMake != prevMake) {
                makeVect.add(createMap(MakeTag, retrieveMakeName(DBMake)));
                prevMake = DBMake;
            }

            RecOffset += DescriptionsRecLen;
        }

        Values.close();

        if (makeVect.isEmpty())
            throw new InvalidYearException();

        this.IncrementHitCounter(1);

        return makeVect;
    }


    public Vector getAllMakes() throws IOException, FilesNotFoundException {

        if (!Descriptions.containsKey(MakeFName))
            loadMakes();

        ArrayList AL = (ArrayList)Descriptions.get(MakeFName);

        Vector vect = new Vector();

        for (int i = 0; i < AL.size(); i++)
            vect.add(createMap(MakeTag, AL.get(i).toString()));

        return vect;
    }
	
	
    /**
     * Models of one class, year and make. The start record comes from the class/year/make table,
     * and each description's class byte is checked against Type.
     */
    public Vector getModels(String Type, String YearName, String MakeName)
        throws IOException, VehicleNotFoundException, FilesNotFoundException, InvalidYearException, InvalidMakeException, RegistrationException {

        _RegistrationInfo.CheckRegistration();

        Vector vect = new Vector();

        int ModelTypeID = retrieveModelTypeId(Type);

        long ReqYearID = retrieveYearId(YearName);

        long ReqMakeID = retrieveMakeId(MakeName);

        byte[] bArray = new byte[101];
        File fVehicle = new File(Path + DescFName);

        if (!fVehicle.exists())
          throw new FilesNotFoundException(Path + DescFName);
        
        if (!Descriptions.containsKey(ClassYearMakeFName))
            loadClassYearMakes();

        ArrayList classYearMakeRecs = (ArrayList)Descriptions.get(ClassYearMakeFName);

        // This key is expected to exist. On a hit binarySearch returns the index itself, and the
        // ids are checked below before the entry is used.
        int Idx = Math.abs(Collections.binarySearch(classYearMakeRecs, new ClassYearMakeRec(ModelTypeID, (int)ReqYearID, (int)ReqMakeID, 0)));
        
        ClassYearMakeRec rec = null;
        
        rec = (ClassYearMakeRec)classYearMakeRecs.get(Idx);
        
        if ((rec.ClassId == ModelTypeID) && (rec.YearId == ReqYearID) && (rec.MakeId == ReqMakeID))
        {
            RandomAccessFile Values = new RandomAccessFile(fVehicle, "r");

            long TotalRecs;
            long Offset;
            int ClassCol;

            if (NewestFiles) {
                Values.seek(10L);
                int b1 = unsignedByteToInt(Values.readByte());

                int b2 = unsignedByteToInt(Values.readByte());

                int b3 = unsignedByteToInt(Values.readByte());

                TotalRecs = b1 * Long65536 + b2 * Long256 + b3;
                Offset = 13L;
                ClassCol = 89;
            } else {
                int b1 = unsignedByteToInt(Values.readByte());
                int b2 = unsignedByteToInt(Values.readByte());
                TotalRecs = b1 * Long256 + b2;
                ClassCol = 87;
                Offset = 2L;
            }

            // rec.Id is one-based, so the scan starts at that description.
            long RecOffset = (rec.Id - 1L) * DescriptionsRecLen + Offset;
            long CurrRec = RecOffset / DescriptionsRecLen;
            long TmpYearID = 0L;
            long TmpMakeID = 0L;
            long ModelID = 0L;
            long CurrModel = 0L;
            boolean EndOfFile = false;

            while (CurrRec < TotalRecs && !EndOfFile) {
                CurrRec += 1L;

                try {
                    Values.seek(RecOffset);
                    Values.read(bArray, 0, 101);
                    TmpYearID = unsignedByteToInt(bArray[0]);
                    TmpMakeID = unsignedByteToInt(bArray[1]);
                    ModelID = unsignedByteToInt(bArray[2]) * Long256 + unsignedByteToInt(bArray[3]);
                } catch (EOFException e) {
                    EndOfFile = true;
                }

                if (TmpYearID == ReqYearID && TmpMakeID == ReqMakeID) {
                    char ch = (char)bArray[ClassCol];
                    // The type must equal the class description exactly, including case, unlike
                    // the case-insensitive retrieveModelTypeId.
                    if (getClassDesc(new StringBuffer().append(ch).toString()).compareTo(Type) == 0 &&
                        ModelID != CurrModel) {
                        vect.add(createMap(ModelTag, retrieveModelName(ModelID)));
                        CurrModel = ModelID;
                    }
                } else
                    EndOfFile = true;

                RecOffset += DescriptionsRecLen;
            }

            Values.close();
        }
        
        this.IncrementHitCounter(1);

        if (vect.isEmpty())
            throw new InvalidMakeException();

        return vect;
    }

    public Vector getModels(String YearName, String MakeName)
        throws IOException, VehicleNotFoundException, FilesNotFoundException, InvalidYearException, InvalidMakeException, RegistrationException {

        Vector vect = new Vector();

        _RegistrationInfo.CheckRegistration();
        
        if (YearName == null || YearName.length() != 4)
            throw new InvalidYearException();
        if (MakeName == null || MakeName.length() <= 0)
            throw new InvalidMakeException();

        File fVehicle = new File(Path + DescFName);
        if (!fVehicle.exists())
          throw new FilesNotFoundException(Path + DescFName);

        long ReqYearID = retrieveYearId(YearName);
        long ReqMakeID = retrieveMakeId(MakeName);

        long ReqYearMakeID =
            retrieveYearMakeId(ReqYearID, ReqMakeID);

        RandomAccessFile Values = new RandomAccessFile(fVehicle, "r");

        long NewRecNum = ReqYearMakeID - 1L;

        long Offset;
        long TotalRecs;

        if (NewestFiles) {
            Values.seek(10L);
            int b1 = unsignedByteToInt(Values.readByte());

            int b2 = unsignedByteToInt(Values.readByte());

            int b3 = unsignedByteToInt(Values.readByte());

            TotalRecs = b1 * Long65536 + b2 * Long256 + b3;
            Offset = 13L;
        } else {
            int b1 = unsignedByteToInt(Values.readByte());
            int b2 = unsignedByteToInt(Values.readByte());
            TotalRecs = b1 * Long256 + b2;
            Offset = 2L;
        }

        long RecOffset = (NewRecNum * DescriptionsRecLen) + Offset;
        long CurrRec = RecOffset / DescriptionsRecLen;

        long ModelID = 0L;
        long CurrModel = 0L;
        long TmpYearID = 0L;
        long TmpMakeID = 0L;
        boolean EndOfFile = false;

        while (CurrRec < TotalRecs && !EndOfFile) {
            CurrRec += 1L;
            try {
                Values.seek(RecOffset);
                TmpYearID = Values.readByte();
                TmpMakeID = Values.readByte();
                int b1 = unsignedByteToInt(Values.readByte());
                int b2 = unsignedByteToInt(Values.readByte());
                ModelID = (b1 * Long256) + b2;
            } catch (EOFException e) {
                EndOfFile = true;
            }

            // Is the YearMake equal to the Requested YearMake?
            if ((TmpYearID == ReqYearID) && (TmpMakeID == ReqMakeID)) {
                // Models are grouped within a year and make, so comparing with the previous model
                // lists each once.
                if (ModelID != CurrModel) {
                    vect.add(createMap(ModelTag, retrieveModelName(ModelID)));
                    CurrModel = ModelID;
                }
            } else
                EndOfFile = true;

            RecOffset += DescriptionsRecLen;
        }

        Values.close();

        this.IncrementHitCounter(1);

        if (vect.isEmpty())
            throw new InvalidMakeException();

        return vect;
    }


    public Vector getSeries(String YearName, String MakeName,
                            String ModelName) throws IOException,
        FilesNotFoundException, VehicleNotFoundException, InvalidYearException,
        InvalidMakeException, InvalidModelException, RegistrationException {
        return getSeries("", YearName,  MakeName,  ModelName); 
    }

    
    public Vector getSeries(String Type, String YearName, String MakeName,
                            String ModelName) throws IOException,
        FilesNotFoundException, VehicleNotFoundException, InvalidYearException,
        InvalidMakeException, InvalidModelException, RegistrationException {

        Vector vect = new Vector();

        byte[] bArray = new byte[101];

        _RegistrationInfo.CheckRegistration();

        if (YearName == null || YearName.length() != 4)
            throw new InvalidYearException();
        if (MakeName == null || MakeName.length() <= 0)
            throw new InvalidMakeException();
        if (ModelName == null || ModelName.length() <= 0)
            throw new InvalidModelException();

        File fVehicle = new File(Path + DescFName);
        if (!fVehicle.exists())
          throw new FilesNotFoundException(Path + DescFName);

        long ReqYearID = retrieveYearId(YearName);
        long ReqMakeID = retrieveMakeId(MakeName);
        long ReqModelID = retrieveModelId(ModelName);
        long NewRecNum = retrieveYearMakeId(ReqYearID, ReqMakeID) - 1;

        RandomAccessFile Values = new RandomAccessFile(fVehicle, "r");

        long Offset;
        long TotalRecs;

        if (NewestFiles) {
            Values.seek(10L);
            int b1 = unsignedByteToInt(Values.readByte());

            int b2 = unsignedByteToInt(Values.readByte());

            int b3 = unsignedByteToInt(Values.readByte());

            TotalRecs = b1 * Long65536 + b2 * Long256 + b3;
            Offset = 13L;
        } else {
            int b1 = unsignedByteToInt(Values.readByte());
            int b2 = unsignedByteToInt(Values.readByte());
            TotalRecs = b1 * Long256 + b2;
            Offset = 2L;
        }

        long RecOffset = (NewRecNum * DescriptionsRecLen) + Offset;
        long CurrRec = RecOffset / DescriptionsRecLen;

        long TmpYearID = 0L;
        long ModelID = 0L;
        long SeriesID = 0L;
        long CurrSeries = -1L;
        long TmpMakeID = 0L;
        boolean EndOfFile = false;

        // Stops at the first record of another year or make, or once the model passes the
        // requested one, since models ascend within a year and make.
        while (CurrRec < TotalRecs && !EndOfFile) {
            CurrRec += 1L;
            try {
                Values.seek(RecOffset);
                Values.read(bArray, 0, 101);
                TmpYearID = unsignedByteToInt(bArray[0]);
                TmpMakeID = unsignedByteToInt(bArray[1]);
                ModelID = (unsignedByteToInt(bArray[2]) * Long256) + unsignedByteToInt(bArray[3]);
                SeriesID = (unsignedByteToInt(bArray[4]) * Long256) + unsignedByteToInt(bArray[5]);
            } catch (EOFException e) {
                EndOfFile = true;
            }

            // Is the YearMake equal to the Requested YearMake?
            if ((TmpYearID == ReqYearID) && (TmpMakeID == ReqMakeID) &&
                (ModelID <= ReqModelID)) {
                if ((ModelID == ReqModelID) && (SeriesID != CurrSeries)) {
                    vect.add(createMap(SeriesTag, retrieveSeriesName(SeriesID)));
                    CurrSeries = SeriesID;
                }
            } else
                EndOfFile = true;

            RecOffset += DescriptionsRecLen;
        }

        Values.close();

        if (vect.isEmpty())
            throw new InvalidModelException();

        this.IncrementHitCounter(1);

        return vect;
    }

    
    public Vector getStyles(String YearName, String MakeName, String ModelName,
                            String SeriesName) throws IOException,
        FilesNotFoundException, VehicleNotFoundException,
        InvalidYearException, InvalidMakeException, InvalidModelException,
        InvalidSeriesException, RegistrationException {
        return getStyles("", YearName, MakeName, ModelName, SeriesName);
    }
    
    
    public Vector getStyles(String Type, String YearName, String MakeName, String ModelName,
                            String SeriesName) throws IOException,
        FilesNotFoundException, VehicleNotFoundException,
        InvalidYearException, InvalidMakeException, InvalidModelException,
        InvalidSeriesException, RegistrationException {

        _RegistrationInfo.CheckRegistration();

        Vector vect = new Vector();
        byte[] bArray = new byte[101];


        if (YearName == null || YearName.length() != 4)
            throw new InvalidYearException();
        if (MakeName == null || MakeName.length() <= 0)
            throw new InvalidMakeException();
        if (ModelName == null || ModelName.length() <= 0)
            throw new InvalidModelException();

        File fVehicle = new File(Path + DescFName);
        if (!fVehicle.exists())
          throw new FilesNotFoundException(Path + DescFName);

        long ReqYearID = retrieveYearId(YearName);
        long ReqMakeID = retrieveMakeId(MakeName);
        long ReqModelID = retrieveModelId(ModelName);
        long ReqSeriesID = retrieveSeriesId(SeriesName);
        long NewRecNum = retrieveYearMakeId(ReqYearID, ReqMakeID) - 1;

        RandomAccessFile Values = new RandomAccessFile(fVehicle, "r");

        long Offset;
        long TotalRecs;

        if (NewestFiles) {
            Values.seek(10L);
            int b1 = unsignedByteToInt(Values.readByte());

            int b2 = unsignedByteToInt(Values.readByte());

            int b3 = unsignedByteToInt(Values.readByte());

            TotalRecs = b1 * Long65536 + b2 * Long256 + b3;
            Offset = 13L;
        } else {
            int b1 = unsignedByteToInt(Values.readByte());
            int b2 = unsignedByteToInt(Values.readByte());
            TotalRecs = b1 * Long256 + b2;
            Offset = 2L;
        }

        long RecOffset = (NewRecNum * DescriptionsRecLen) + Offset;
        long CurrRec = RecOffset / DescriptionsRecLen;

        long TmpYearID = 0L;
        long TmpMakeID = 0L;
        long ModelID = 0L;
        long SeriesID = 0L;
        long StyleID = 0L;
        long CurrStyle = 0L;
        boolean EndOfFile = false;

        // Stops the same way as getSeries. Only records matching model and series add styles, each
        // style once while consecutive.
        while (CurrRec < TotalRecs && !EndOfFile) {
            CurrRec += 1L;
            try {
                Values.seek(RecOffset);
                Values.read(bArray, 0, 101);
                TmpYearID = unsignedByteToInt(bArray[0]);
                TmpMakeID = unsignedByteToInt(bArray[1]);
                ModelID = (unsignedByteToInt(bArray[2]) * Long256) + unsignedByteToInt(bArray[3]);
                SeriesID = (unsignedByteToInt(bArray[4]) * Long256) + unsignedByteToInt(bArray[5]);
                StyleID = (unsignedByteToInt(bArray[6]) * Long256) + unsignedByteToInt(bArray[7]);
            } catch (EOFException e) {
                EndOfFile = true;
            }

            // Is the YearMake equal to the Requested YearMake?
            if ((TmpYearID == ReqYearID) && (TmpMakeID == ReqMakeID) &&
                (ModelID <= ReqModelID)) {
                if ((ModelID == ReqModelID) && (SeriesID == ReqSeriesID) && (StyleID != CurrStyle)) {
                    vect.add(createMap(StyleTag, retrieveStyleName(StyleID)));
                    CurrStyle = StyleID;
                }
            } else
                EndOfFile = true;

            RecOffset += DescriptionsRecLen;
        }

        Values.close();

        if (vect.isEmpty())
            throw new InvalidSeriesException();

        this.IncrementHitCounter(1);

        return vect;
    }


    /**
     * VINRecNum is the one-based VIN record number stored in a description. Reads that single
     * record into new VIN data whose ids are zero-based, as in retrieveVINId.
     */
    private VINData getVIN(long VINRecNum) throws FilesNotFoundException,
    IOException {

        StringBuffer FPat = new StringBuffer(10);

        VINData VINDat = new VINData();
        File fVIN = new File(Path + VINFName);
        if (!fVIN.exists())
          throw new FilesNotFoundException(Path + VINFName);

        if (VINRecLength == 0)
            setVINRecLength();

        RandomAccessFile QueryFile = new RandomAccessFile(fVIN, "r");

        getVINRecCount(QueryFile);

        QueryFile.seek(0L);
        VINRecOffset = 14L;

        long Offset = ((VINRecNum - 1) * VINRecLength) + VINRecOffset;

        QueryFile.seek(Offset);

        for (int i = 0; i < 9; i++)
            FPat.append((char)QueryFile.readByte());

        VINDat.setVIN(FPat.toString());
        int b1 = unsignedByteToInt(QueryFile.readByte());
        int b2 = unsignedByteToInt(QueryFile.readByte());

        VINDat.setVINId(b1 * Long256 + b2);

        if (VINRecLength == Version2VINRecLen) {
            b1 = unsignedByteToInt(QueryFile.readByte());
            b2 = unsignedByteToInt(QueryFile.readByte());
            VINDat.setVINADId(b1 * Long256 + b2);
        } else {
            b1 = unsignedByteToInt(QueryFile.readByte());
            b2 = unsignedByteToInt(QueryFile.readByte());
            int b3 = unsignedByteToInt(QueryFile.readByte());
            VINDat.setVINADId(b1 * Long65536 + b2 * Long256 + b3);
        }

        b1 = unsignedByteToInt(QueryFile.readByte());
        b2 = unsignedByteToInt(QueryFile.readByte());

        VINDat.setEngineID(b1 * Long256 + b2);

        QueryFile.close();

        return VINDat;
    }

    /**
     * Example: (byte) 0xC8 is -56 as a signed byte, and masking gives 200.
     */
    private int unsignedByteToInt(byte b) {
        return b & 0xFF;
    }
    
    /**
     * Result of a VIN lookup. Ids are kept zero-based, with -1 for none, and clear resets a slot
     * so it can be reused across calls.
     */
    private class VINData {
        private String VIN;
        private long VINId;
        private long VINADId;
        private long EngineId;
        private String EngineName;

        VINData() {
            clear();
        }

        protected void clear() {
            VINId = -1;
            VINADId = -1;
            EngineId = -1;
            VIN = null;
            EngineName = null;
        }

        protected void setVIN(String VIN) {
            this.VIN = VIN;
        }

        protected String getVIN() {
            return VIN;
        }

        protected ArrayList getVINAds(String VehYear,
                                      String VehGroupNumber) throws IOException,
            FilesNotFoundException {
            return retrieveVINAD(VINADId, VehGroupNumber);
        }

        /**
         * File ids are one-based, so a stored 0 becomes -1, which retrieveVINAD treats as no
         * add/deducts.
         */
        protected void setVINADId(long VINADId) {
            this.VINADId = VINADId - 1;
        }

        protected long getVINADId() {
            return VINADId;
        }

        protected void setVINId(long VINId) {
            this.VINId = VINId - 1;
        }

        protected long getVINId() {
            return VINId;
        }

        /**
         * Looked up once and kept in the slot until clear.
         */
        protected String getEngineName() throws IOException,
            FilesNotFoundException {
            if (EngineName == null)
                EngineName =
                        retrieveDescription(EngineFName, (int)EngineRecLen, EngineId);
            return EngineName;
        }

        protected long getEngineID() {
            return EngineId;
        }

        protected void setEngineID(long EngineID) throws IOException,
            FilesNotFoundException {
            EngineId = EngineID;
        }
    }

    private class monthCount {
        long[] Counter = new long[6];
        byte PrevDay = 0;
        byte DayCount = 0;

        monthCount() {
        }
    }

    /**
     * Finds the hit-count layout version from where "CHECKDIGITS=" starts. Each offset is a
     * 16-byte header, twelve months and a CR LF. Three counters without day bytes give 16 + 12 ×
     * 21 + 2 = 270. Three counters with day bytes give 16 + 12 × 23 + 2 = 294. Six counters with
     * day bytes give 16 + 12 × 44 + 2 = 546. Returns -1 when no offset matches or a read fails.
     */
    private int getCounterVersion(RandomAccessFile HitCountFile) {

        char[] Checkdigits12 =
        { 'C', 'H', 'E', 'C', 'K', 'D', 'I', 'G', 'I', 'T', 'S', '=' };

    
        int[] OffsetStartPos = new int[3];

        int Version = 1;

        OffsetStartPos[0] = 270;
        OffsetStartPos[1] = 294;
        OffsetStartPos[2] = 546;

        for (int i = 0; i < 3; i++) {
            try {
                StringBuffer sb = new StringBuffer();

                HitCountFile.seek(OffsetStartPos[i]);

                for (int ii = 0; ii < 12; ii++)
                    sb.append((char)HitCountFile.readByte());

                if (sb.toString().compareTo(String.valueOf(Checkdigits12)) == 0) {
                    Version = i + 1;
                    return Version;
                }

            } catch (IOException e) {
                return -1;
            }
        }

        return -1;

    }

    private void readCounts(RandomAccessFile HitCountFile,
                            int Version) throws IOException {

        char[] SCramble =
        { 'N', 'C', 'g', 'M', 'k', 'F', 'Q', 'b', 'Z', '<' };
        char[] UnScramble =
        { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

        byte[] temp = new byte[2];

        int HitCountRecLen = 3;

        int SumCheckLen = 7;

        boolean HasDayCounts;

        // Check Version Type
        switch (Version) {
        case 1:
            HasDayCounts = false;
            break;
        case 2:
            HasDayCounts = true;
            break;
        case 3:
            HitCountRecLen = 6;
            HasDayCounts = true;
            break;
        default:
            HasDayCounts = false;
            break;
        }

        // Each month holds HitCountRecLen counters of SumCheckLen digits, stored interleaved: byte
        // x * HitCountRecLen + z is digit x of counter z. Version 3 reads 6 × 7 = 42 bytes per
        // month, versions 1 and 2 read 3 × 7 = 21.
        byte[] HitCountsRec = new byte[(HitCountRecLen * SumCheckLen)];

        // Counts start right after the 16-byte header that writeCounts produces: "[BBAPI]", CR LF
        // and "COUNTS=" are 7 + 2 + 7 bytes.
        HitCountFile.seek(16);

        // Months are stored from index 11 down to index 0, the same order writeCounts uses. Each
        // month gets a fresh monthCount, so counters a version-1 or version-2 file lacks start at
        // 0.
        for (int m = 11; m > -1; m--) {

            mCount[m] = new monthCount();

            HitCountFile.read(HitCountsRec);

            for (int z = 0; z < HitCountRecLen; z++) {
                StringBuffer o = new StringBuffer();

                for (int x = 0; x < SumCheckLen; x++) {
                    // Each stored byte is a table character plus 100. Subtracting 100 gives the
                    // table character back, and its position in SCramble is the digit.
                    byte CurrPoint =
                            (byte)((byte)unsignedByteToInt(HitCountsRec[x * HitCountRecLen + z]) - 100);

                    int j = 0;
                    while ((j < 10) && (CurrPoint != SCramble[j]))
                        j++;

                    o.append(UnScramble[j]);
                }

                // Counters are stored with 12345 added, so a decoded "0012350" yields 5.
                mCount[m].Counter[z] = Integer.parseInt(o.toString()) - 12345;

            }
            // Versions 2 and 3 follow each month with two day bytes, each stored with 216 added
            // and wrapped to a byte.
            if (HasDayCounts) {
                HitCountFile.read(temp);
                byte b = (byte)unsignedByteToInt(temp[0]);
                mCount[m].PrevDay = (byte)(b - 216);

                b = (byte)unsignedByteToInt(temp[1]);
                mCount[m].DayCount = (byte)(b - 216);
            }
        }

    }

    /**
     * rec is 1-based, and callers pass 1 to 5. The month slot comes from the local calendar.
     * DayCount rises once for each new day of the month seen. The following month's slot is zeroed
     * on every call, so a month starts from zero instead of adding to the same month a year
     * earlier. December wraps to January.
     */
    private void incrementCount(int rec) {
        java.util.Date RightNow = new java.util.Date();

        Calendar CalMonth = Calendar.getInstance();

        CalMonth.setTime(RightNow);

        int currmonth = CalMonth.get(Calendar.MONTH);

        byte currday = (byte)CalMonth.get(Calendar.DAY_OF_MONTH);

        mCount[currmonth].Counter[rec - 1] += 1L;

        if (currday != mCount[currmonth].PrevDay) {
            mCount[currmonth].PrevDay = currday;
            mCount[currmonth].DayCount += 1;
        }

        int nextMonth = currmonth == 11 ? 0 : currmonth + 1;

        for (int x = 0; x < 6; x++)
            mCount[nextMonth].Counter[x] = 0L;

        mCount[nextMonth].PrevDay = 0;
        mCount[nextMonth].DayCount = 0;
    }

    /**
     * Always writes the six-counter layout with day bytes (version 3). A file read as version 1 or
     * 2 is therefore rewritten in that layout on its first increment, with the missing counters as
     * 0.
     */
    private void writeCounts(RandomAccessFile HitCountFile) throws IOException {

        byte[] SCramble = { 'N', 'C', 'g', 'M', 'k', 'F', 'Q', 'b', 'Z', '<' };
        char[] UnScramble = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
        byte[] temp = new byte[700];
        StringBuffer Temp1 = new StringBuffer("00000000");
        String Temp0 = "";

        HitCountFile.seek(0L);

        HitCountFile.writeBytes("[BBAPI]");
        HitCountFile.writeByte(13);
        HitCountFile.writeByte(10);

        HitCountFile.writeBytes("COUNTS=");
            
        for (int I = 11; I > -1; I--) {
            for (int j = 0; j < 6; j++) {
                // The count plus 12345 is left-padded with zeros to seven digits, e.g. 5 becomes
                // "0012350". A sum longer than seven digits makes the substring throw.
                Temp0 = Long.toString(mCount[I].Counter[j] + 12345L);

                String DecScramble = Temp1.substring(0, 7 - Temp0.length()) + Temp0;


                for (int x = 0; x < 7; x++) {
                    char CurrPoint = DecScramble.charAt(x);
                    int i = 0;

                    while ((i < 10) && (CurrPoint != UnScramble[i]))
                        i++;

                    // Same interleave as readCounts: digit x of counter j goes to byte x * 6 + j,
                    // stored as its table character plus 100.
                    temp[(x * 6) + j] = (byte)(SCramble[i] + 100);
                }

            }

            HitCountFile.write(temp, 0, 42);
            // Day bytes get 216 added, which readCounts subtracts again.
            HitCountFile.writeByte((byte)(mCount[I].PrevDay + 216));
            HitCountFile.writeByte((byte)(mCount[I].DayCount + 216));
        }

        HitCountFile.writeByte(13);
        HitCountFile.writeByte(10);
        // The marker lands at offset 546, where getCounterVersion looks for version 3.
        HitCountFile.writeBytes("CHECKDIGITS=12345678");
        HitCountFile.writeByte(13);
        HitCountFile.writeByte(10);

    }


    /**
     * Reads, bumps and rewrites the hit-count file on every counted call, and does nothing while
     * hit counts are off. The file under IniPath must already hold a recognized layout. Any I/O
     * failure is reported as FilesNotFoundException. RecNum 1 is a list lookup, 2 a valuation with
     * no average values, 3 a valuation with values, 4 standard equipment and 5 colors.
     */
    private void IncrementHitCounter(int RecNum) throws FilesNotFoundException {

    
        if (_HitCountsOff)
            return;
        
        File HitCountFile = new File(IniPath + HitCountFName);


        try {    
            RandomAccessFile QueryFile = new RandomAccessFile(HitCountFile, "rw");


            // Check Version Type
            int Version = getCounterVersion(QueryFile);


            if (Version == -1)
                throw new FilesNotFoundException("Unrecognized Hit Count File Format");
            
            readCounts(QueryFile, Version);

            incrementCount(RecNum);

            writeCounts(QueryFile);

            QueryFile.close();
        } catch (IOException e) {
            throw new FilesNotFoundException("Unable to access Hit Count file - " + HitCountFile);
        }
    }


    /**
     * Returns the add/deduct codes from one VIN add/deduct list that apply to GroupNum. Records
     * are five bytes: a flag byte, a two-byte group number and a two-byte code in newest files
     * (one byte otherwise). A flag of 0 on any record after the first ends the list. Groups
     * ascend, so reading stops once the group passes GroupNum.
     */
    private ArrayList retrieveVINAD(long VINADID,
                                    String GroupNum) throws IOException,
        FilesNotFoundException {

        ArrayList al = new ArrayList();

        if (VINADID < 0)
            return al;

        // Get VIN Add/Deducts
        File fVINAD = new File(Path + VINADFName);
        if (!fVINAD.exists())
          throw new FilesNotFoundException(Path + VINADFName);

        RandomAccessFile QueryFile = new RandomAccessFile(fVINAD, "r");

        long Offset = NewestFiles ? 13L : 2L;

        QueryFile.seek((VINADID * VINADRecLen) + Offset);

        boolean EndOfFile = false;
        boolean FirstRec = true;

        while (true) {
            try {
                if (EndOfFile || (QueryFile.readByte() == 0 && !FirstRec))
                    break;

                FirstRec = false;

                int b1 = unsignedByteToInt(QueryFile.readByte());
                int b2 = unsignedByteToInt(QueryFile.readByte());

                String DBGroupNum = PlatformUtils.LPad(Long.toString(b1 * Long256 + b2), 4, '0');

                
                // Both sides are four-digit zero-padded strings, so string order equals numeric
                // order.
                int matched = GroupNum.compareTo(DBGroupNum);

                if (matched == 0) {

                    long Uvc = 0;

                    if (NewestFiles) {
                        b1 = unsignedByteToInt(QueryFile.readByte());

                        b2 = unsignedByteToInt(QueryFile.readByte());

                        Uvc = b1 * Long256 + b2;
                    } else
                        Uvc = QueryFile.readUnsignedByte();

                    al.add(Long.toString(Uvc));
                }

                else if (matched < 0)
                    break;
                else {
                    // Skips the code bytes of a record for a lower group.
                    if (NewestFiles) {
                        QueryFile.readByte();
                        QueryFile.readByte();
                    } else
                        QueryFile.readByte();
                }

            } catch (EOFException e) {
                EndOfFile = true;
            }

        }

        QueryFile.close();

        return al;

    }

     public Vector getStates() throws FilesNotFoundException, IOException
     {
       return getStates(null);
     }


    /**
     * Reads 25-byte state records: car region, truck region, two-character abbreviation,
     * 20-character name and one skipped byte. With an abbreviation, reading stops at the first
     * exact, case-sensitive match, so at most one entry is returned. Null returns all states.
     */
    public Vector getStates(String StateAbbrev) throws FilesNotFoundException,
        IOException {

        StringBuffer AreaName = new StringBuffer(20);

        StringBuffer Abbreviation = new StringBuffer(2);

        Vector StateVect = new Vector();

        File fStates = new File(Path + StatesFName);
        if (!fStates.exists())
          throw new FilesNotFoundException(Path + StatesFName);

        RandomAccessFile QueryFile = new RandomAccessFile(fStates, "r");

        long Offset = NewestFiles ? 13L : 2L;

        QueryFile.seek(Offset);

        boolean EndOfFile = false;

        while (!EndOfFile) {
            LinkedHashMap lhm;

            try {
                lhm = new LinkedHashMap();

                Abbreviation.delete(0, Abbreviation.length());
                AreaName.delete(0, AreaName.length());

                // Regions are read as signed bytes and stored as decimal strings, which
                // setStateAbbrev parses back.
                lhm.put("CarRegion", Byte.toString(QueryFile.readByte()));
                lhm.put("TruckRegion", Byte.toString(QueryFile.readByte()));

                for (int i = 0; i < 2; i++)
                    Abbreviation.append((char)QueryFile.readByte());

                lhm.put("Abbrev", Abbreviation.toString());

                for (int i = 0; i < 20; i++)
                    AreaName.append((char)QueryFile.readByte());

                lhm.put("Name", AreaName.toString().trim());

                if (StateAbbrev == null)
                    StateVect.add(lhm);
                else {
                    if (StateAbbrev.equals(Abbreviation.toString())) {
                        StateVect.add(lhm);
                        break;
                    }
                }

                QueryFile.readByte();
            } catch (EOFException e) {
                break;
            }


        }
        QueryFile.close();

        return StateVect;

    }

    /**
     * -1 means no adjustment. A base of 0 stays 0, so a missing residual keeps showing 0. Results
     * below 0 clamp to 0, e.g. 10000 with -12000 gives 0.
     */
    private long applyAdjustment(long DisplayVal, long AdjVal) {
        if (DisplayVal > 0) {
            long RetVal = DisplayVal;

            if (AdjVal != -1)
                RetVal = RetVal + AdjVal;

            return RetVal >= 0 ? RetVal : 0;
        } else
            return 0;
    }


    /**
     * The value byte is in units of 25, and a sign byte of 1 negates it, e.g. 4 with sign 1 gives
     * -100.
     */
    private long getRegionAdjustment(long AdjVal, long Sign) {
        long Region = -1;

        Region = AdjVal * 25;

        if (Region == 5000)
            Region = 0;

        return Sign == 1 ? Region *= -1 : Region;
    }
    
    
    
    // Constants:
    private static String YearTag             = "Year";
    private static String MakeTag             = "Make";
    private static String ModelTag            = "Model";
    private static String SeriesTag           = "Series";
    private static String StyleTag            = "Style";

    public static String getVersion() {
        return Version;
    }
    
    
}
