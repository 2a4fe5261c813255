package com.pririlin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.eldalin.deus.myusedcar.data.DataAccessor;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.util.ReflectionHelpers;

import stubs.engine.EngineDataWriter;

/**
 * The valuation engine on the hand-made data set (stubs/java/stubs/engine), behind its unlock-code
 * check (J4-J7): lookups and computations the records and adjustments imply. Money in the files is
 * in units of 25 (trade-in and loan in 5s); see EngineDataWriter for the records.
 */
public class EngineTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private BehindCheck engine;

    @Before
    public void writeDataSet() throws Exception {
        EngineDataWriter.write(folder.getRoot());
        engine = new BehindCheck(folder.getRoot());
    }

    private static String names(HashMap v) {
        return (v.get("Year") + " " + ((String) v.get("Make")).trim() + " " + ((String) v.get("Model")).trim() + " "
                + ((String) v.get("Series")).trim() + " " + ((String) v.get("BodyStyle")).trim()).replace("  ", " ");
    }

    /** Overwrites a data file's bytes from offset on. */
    private void poke(String file, long offset, int... bytes) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(new File(folder.getRoot(), file), "rw")) {
            f.seek(offset);
            for (int b : bytes)
                f.write(b);
        }
    }

    /** The drop-downs' keys: names to ids, the year/make index, and the records they start at. */
    @Test
    public void dropDownNamesResolveToTheRecordsOfTheirYearAndMake() throws Exception {
        assertEquals("2019", engine.call("retrieveYearName", 1L));
        assertEquals(2L, engine.call("retrieveYearId", "2020"));
        assertThrows(InvalidYearException.class, () -> engine.call("retrieveYearId", "1999"));
        assertEquals("ACME           ", ((HashMap) engine.api.getAllMakes().get(0)).get("Make"));
        assertEquals(2L, engine.call("retrieveMakeId", " bolt "));

        // First record of a year (make 0 = any) and of a year and make; BOLT has no 2020.
        assertEquals(1L, engine.call("retrieveYearMakeId", 1L, 0L));
        assertEquals(5L, engine.call("retrieveYearMakeId", 1L, 2L));
        assertEquals(6L, engine.call("retrieveYearMakeId", 2L, 0L));
        assertEquals(6L, engine.call("retrieveYearMakeId", 2L, 1L));
        assertThrows(VehicleNotFoundException.class, () -> engine.call("retrieveYearMakeId", 2L, 2L));
        poke("file01.bbx", 13 + 10 + 1, 2);   // 2020's entry made BOLT, the make 2019's entries end with
        assertEquals(6L, engine.call("retrieveYearMakeId", 2L, 2L));

        // Binary searches of the sorted name files; "BASE" and an empty series mean id 0.
        assertEquals(1L, engine.call("retrieveModelId", "comet"));
        assertEquals(3L, engine.call("retrieveModelId", "ROVER"));
        assertEquals(0L, engine.call("retrieveModelId", "BASE"));
        assertThrows(InvalidModelException.class, () -> engine.call("retrieveModelId", "ZEPHYR"));
        assertEquals(0L, engine.call("retrieveSeriesId", ""));
        assertEquals(2L, engine.call("retrieveSeriesId", "SPORT"));
        assertEquals(1L, engine.call("retrieveStyleId", "2D COUPE"));
        assertEquals(3L, engine.call("retrieveStyleId", "CREW CAB"));
        assertThrows(InvalidStyleException.class, () -> engine.call("retrieveStyleId", ""));

        // The records walked from those starts: 2019 ACME (models COMET, DASH), 2019 BOLT, 2020 ACME.
        String[] expected = {"2019 ACME COMET LX 2D COUPE", "2019 ACME COMET LX 4D SEDAN",
                "2019 ACME COMET SPORT 4D SEDAN", "2019 ACME DASH CREW CAB", "2019 BOLT ROVER LX 4D SEDAN",
                "2020 ACME COMET LX 4D SEDAN", "2020 ACME COMET SPORT 4D SEDAN"};
        for (int n = 1; n <= expected.length; n++)
            assertEquals(expected[n - 1], names(engine.vehicle(n, 0)));
    }

    /** J5: the first vehicle is the first record of the first year, valued at 0 miles. */
    @Test
    public void firstVehicleIsTheFirstRecordOfTheFirstYear() throws Exception {
        long first = (Long) engine.call("retrieveYearMakeId", engine.call("retrieveYearId",
                engine.call("retrieveYearName", 1L)), 0L);
        HashMap v = engine.vehicle(first, 0);
        assertEquals("2019 ACME COMET LX 2D COUPE", names(v));
        assertEquals("17300", v.get("RetailClean"));   // 17000 + the 0-25000 miles range's +300
    }

    /** J6: a drill-down vehicle's values, at 0 miles as DataAccessor asks (first mileage range). */
    @Test
    public void drillDownValuesAreTheRecordsValuesWithTheirAdjustments() throws Exception {
        HashMap v = engine.vehicle(3, 0);
        assertEquals("2019 ACME COMET SPORT 4D SEDAN", names(v));
        String[][] values = {{"WholesaleXClean", "18400"}, {"WholesaleClean", "17300"},
                {"WholesaleAverage", "15700"}, {"WholesaleRough", "13100"}, {"RetailXClean", "21400"},
                {"RetailClean", "20300"}, {"RetailAverage", "18700"}, {"RetailRough", "16100"},
                {"TradeinClean", "16300"}, {"TradeinAverage", "14700"}, {"TradeinRough", "12100"},
                {"FinAdv", "14050"}, {"MSRP", "29000"}, {"Resid36", "7750"}, {"Resid12", "0"},
                {"UVC", "2019100003"}, {"VIN", "1ACCM1S2K"}, {"GroupNumber", "1200"}, {"VINYear", "K"},
                {"ModelNumber", "MN3"}, {"Engine", ""}, {"Region2Adj", "100"}, {"Region4Adj", "-150"},
                {"Region6Adj", "50"}, {"VehClass", "C"}, {"BBROrig", "N/A"}, {"MPG", "25/33"}};
        for (String[] kv : values)
            assertEquals(kv[0], kv[1], v.get(kv[0]));
        assertEquals("AUTO TRANS, AIR", ((String) v.get("PriceIncludes")).trim());
        assertEquals("N/A", engine.vehicle(4, 0).get("WholesaleXClean"));   // a stored 0

        // The year and group's add/deducts, none selected without a VIN; signed amounts in 25s.
        Vector adds = (Vector) v.get("Add/Deducts");
        assertEquals(2, adds.size());
        HashMap manual = (HashMap) adds.get(1);
        assertEquals("D", manual.get("Add/Deduct"));
        assertEquals("-400", manual.get("amount"));
        assertEquals("-100", manual.get("Res36"));
        assertEquals("40", manual.get("optionNumber"));
        assertNull(manual.get("selected"));
        assertEquals("[SUNROOF +500: +500, MANUAL TRANSMISSION -400: -400]",
                new DataAccessor().getAddDeducts(adds).toString());

        Vector miles = (Vector) v.get("Mileage");
        assertEquals(3, miles.size());
        assertEquals("{BeginRange=50001, EndRange=75000, XClean=-1000, Clean=-900, Average=-800, Rough=N/A, "
                + "FinAdv=-500, Matched=N}", miles.get(2).toString());
        assertEquals("Y", ((HashMap) miles.get(0)).get("Matched"));
    }

    /** J7: a VIN's pattern finds each vehicle it fits; each VIN's option list selects add/deducts. */
    @Test
    public void vinPatternsFindTheirVehiclesWithTheirOptions() throws Exception {
        String vin17 = "1ACCM1C25KP100001", vin10 = "1ACCM1S29K";
        // getVINValues cuts 17 or 10 characters to characters 1-8 and 10.
        List<HashMap> one = engine.vin(vin17.substring(0, 8) + vin17.substring(9, 10), 0);
        assertEquals(1, one.size());
        HashMap coupe = one.get(0);
        assertEquals("2019 ACME COMET LX 2D COUPE", names(coupe));
        assertEquals("1ACCM1C2K", coupe.get("VIN"));
        assertEquals("2.0L I4", ((String) coupe.get("Engine")).trim());
        assertEquals("14300", coupe.get("WholesaleClean"));   // add/deducts change US tiers by 0
        assertEquals("6450", coupe.get("Resid36"));           // 6250 + the selected sunroof's 200
        Vector adds = (Vector) coupe.get("Add/Deducts");
        assertEquals("YES", ((HashMap) adds.get(0)).get("selected"));
        assertEquals("NO", ((HashMap) adds.get(1)).get("selected"));

        List<HashMap> two = engine.vin(vin10.substring(0, 8) + vin10.substring(9, 10), 0);
        assertEquals(2, two.size());
        assertEquals("2019 ACME COMET LX 4D SEDAN", names(two.get(0)));
        assertEquals("6850", two.get(0).get("Resid36"));      // 6750 + 200 - 100
        assertEquals("2019 ACME COMET SPORT 4D SEDAN", names(two.get(1)));
        assertEquals("YES", ((HashMap) ((Vector) two.get(1).get("Add/Deducts")).get(1)).get("selected"));

        assertThrows(VINNotFoundException.class, () -> engine.vin("9ZZZZZZZK", 0));

        // A pattern whose records begin at the file's first record (record 0 made a coupe pattern too).
        poke("file13.bbx", 14, "1ACCM1C2K".chars().toArray());
        assertEquals(2, engine.vin("1ACCM1C2K", 0).size());

        // Model numbers of descriptions at both ends of their index (file24: record, pattern, number).
        poke("file24.bbx", 13, "\u0000\u00011ACCM1C2K\u0000\u0001\u0000\u00021ACCM1S2K\u0000\u0002".chars().toArray());
        poke("file25.bbx", 13, "MN-A      MN-B      ".chars().toArray());
        for (int twice = 0; twice < 2; twice++) {
            assertEquals("[MN-A]", engine.call("getModelNumbers", 0L, "1ACCM1C2K").toString());
            assertEquals("[MN-B]", engine.call("getModelNumbers", 1L, "1ACCM1S2K").toString());
        }
    }

    /** Canadian mileage is one row for the mileage it was read with; another mileage reads it again. */
    @Test
    public void canadianMileageFollowsTheMileageItIsSetTo() throws Exception {
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;   // a year-old vehicle
        String code = String.valueOf("ABCDEFGHJKLMNPRSTVWXY123456789".charAt((year - 1980) % 30));
        // One category "A" at 10 % of the miles over thresholds of 20000, for age 1.
        poke("file12.cbx", 10, 0, 0, 1, 'A', 10, 0, 0, 1, 1, 0, 0x4E, 0x20, 0, 0x4E, 0x20, 0, 0x4E, 0x20, 0, 0x4E, 0x20);
        BBMileage m = new BBMileage(folder.getRoot().getPath(), "file12.bbx");
        m.setCanadianData(true);
        m.get(code, "A", 10000, "");
        assertEquals(0, m.getAverage());
        m.setMileage(30000);
        assertEquals(-1000, m.getAverage());
        assertEquals("30000", ((HashMap) m.get().get(0)).get("BeginRange"));
    }

    /** DataAccessor's region handling on the data set's states; values and years stop at the unlock check. */
    @Test
    public void dataAccessorRegionsAndRefusedLookups() throws Exception {
        DataAccessor accessor = new DataAccessor(folder.getRoot().getPath(), "", "U");
        assertEquals(3, accessor.getRegionCode("CA", 0));      // CA's car region, not the last state's
        assertEquals(4, accessor.getRegionCode("CA", 7000));   // CA's truck region
        assertEquals(3, ((Vector) ReflectionHelpers.getField(accessor, "stateAbbrevs")).size());

        BBAPIJF api = ReflectionHelpers.getField(accessor, "myAPI");
        accessor.getValues("2019", "ACME", "COMET", "LX", "2D COUPE", 0, "CA");
        assertEquals("CA", api.getStateAbbrev());
        accessor.getValues("2019", "ACME", "COMET", "LX", "2D COUPE", 0, "National");
        assertEquals("NT", api.getStateAbbrev());

        assertEquals(0, accessor.getFirstAvailableVehicleBasedOnProfile("ACME", "NT").size());
    }

    /** Mileage ranges (capped at half the value, last range open-ended) and state regions. */
    @Test
    public void mileageAndRegionAdjustTheValues() throws Exception {
        engine.api.setStateAbbrev("CA");   // car region 3: +250, then the 50001-75000 range
        HashMap v = engine.vehicle(2, 60000);
        String[][] values = {{"WholesaleXClean", "15250"}, {"WholesaleClean", "14350"},
                {"WholesaleAverage", "12950"}, {"WholesaleRough", "N/A"}, {"RetailAverage", "15950"},
                {"TradeinClean", "13350"}, {"TradeinRough", "N/A"}, {"FinAdv", "11750"}};
        for (String[] kv : values)
            assertEquals(kv[0], kv[1], v.get(kv[0]));
        assertEquals("Y", ((HashMap) ((Vector) v.get("Mileage")).get(2)).get("Matched"));

        engine.api.setStateAbbrev("TX");   // a truck takes truck region 6 (+50), a car region 5 (-300)
        assertEquals("28350", engine.vehicle(4, 0).get("WholesaleClean"));
        assertEquals("13200", engine.vehicle(2, 30000).get("WholesaleAverage"));

        engine.api.setStateAbbrev("NT");   // no region
        assertEquals("12700", engine.vehicle(2, 90000).get("WholesaleAverage"));  // past the last range
        HashMap cheap = engine.vehicle(5, 60000);
        assertEquals("600", cheap.get("WholesaleAverage"));   // 1200 - 800, capped at half: 600
        assertEquals("1800", cheap.get("RetailAverage"));      // 2600 - 800
        assertThrows(DrillDownException.class, () -> engine.api.setStateAbbrev("ZZ"));

        // Region value bytes are unsigned: 200 marks no adjustment, 130 is 3250.
        poke("file83.bbx", 13 + 80, 200, 0, 130);
        assertEquals("0", engine.vehicle(1, 0).get("Region2Adj"));
        assertEquals("3250", engine.vehicle(1, 0).get("Region3Adj"));

        // A year whose mileage ranges begin at the file's first record (the 2018 record made a 2019 one).
        poke("file12.bbx", 13 + 23, 2019 >> 8, 2019 & 0xFF);
        Vector first = (Vector) new BehindCheck(folder.getRoot()).vehicle(1, 0).get("Mileage");
        assertEquals(4, first.size());
        assertEquals("0", ((HashMap) first.get(0)).get("EndRange"));
    }
}
