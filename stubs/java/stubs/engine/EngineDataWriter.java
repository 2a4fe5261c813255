// A hand-made data set for the valuation engine, written in its file format; used by the stub server's download endpoint and the tests.
package stubs.engine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the engine's data files into a folder: years 2019 and 2020, makes ACME and BOLT, seven
 * vehicles with their VIN patterns, VIN add/deduct lists, add/deducts, mileage ranges, three states
 * ("NT" among them) and the publication date. Numbers are big-endian, text is space-padded ASCII,
 * money is in units of 25 (trade-in and loan values in units of 5). No standard-equipment, colour,
 * registration or hit-count file is written.
 */
public final class EngineDataWriter {

    public static final String PUB_DATE = "05/01/2025";

    /**
     * file83 in order: year, make, model, series, style ids (series 0 = none), group number, record in
     * file13, price-includes id, then in dollars wholesale xclean/clean/avg/rough, retail
     * xclean/clean/avg/rough, trade-in clean/avg/rough, loan value.
     */
    private static final int[][] VEHICLES = {
        {1, 1, 1, 1, 1, 1200, 2, 1, 15000, 14000, 12500, 10000, 18000, 17000, 15500, 13000, 13000, 11500, 9000, 11000},
        {1, 1, 1, 1, 2, 1200, 3, 1, 16000, 15000, 13500, 11000, 19000, 18000, 16500, 14000, 14000, 12500, 10000, 12000},
        {1, 1, 1, 2, 2, 1200, 4, 1, 18000, 17000, 15500, 13000, 21000, 20000, 18500, 16000, 16000, 14500, 12000, 14000},
        {1, 1, 2, 0, 3, 7100, 7, 2, 0, 28000, 26000, 22000, 34000, 32000, 30000, 26000, 27000, 25000, 21000, 24000},
        {1, 2, 3, 1, 2, 2300, 8, 0, 2000, 1800, 1200, 800, 3500, 3200, 2600, 2000, 1500, 1000, 600, 1000},
        {2, 1, 1, 1, 2, 1200, 5, 1, 20000, 19000, 17500, 15000, 23000, 22000, 20500, 18000, 18000, 16500, 14000, 16000},
        {2, 1, 1, 2, 2, 1200, 6, 1, 22000, 21000, 19500, 17000, 25000, 24000, 22500, 20000, 20000, 18500, 16000, 18000},
    };

    /** file13: 9-character pattern (VIN characters 1-8 and 10), file83 record, file20 list, engine. */
    private static final Object[][] VINS = {
        {"000000000", 1, 0, 0}, {"1ACCM1C2K", 1, 1, 1}, {"1ACCM1S2K", 2, 2, 1}, {"1ACCM1S2K", 3, 4, 1},
        {"1ACCM1S2L", 6, 0, 1}, {"1ACCM2S2L", 7, 0, 1}, {"1ACDT1W4K", 4, 5, 2}, {"2BLRV1S6K", 5, 0, 0},
    };

    /** file08: group, sign (1 deducts), amount, 36-month residual amount, year, description, option. */
    private static final int[][] ADD_DEDUCTS = {
        {1200, 0, 500, 200, 2019, 1, 10}, {1200, 1, 400, 100, 2019, 2, 40},
        {7100, 0, 1500, 0, 2019, 3, 30}, {1200, 0, 600, 200, 2020, 1, 10},
    };

    /** file12: year, begin, end, then xclean/clean/avg/rough/loan adjustments in dollars (9999 = N/A). */
    private static final int[][] MILEAGE = {
        {2018, 0, 0, 0, 0, 0, 0, 0},
        {2019, 0, 25000, 400, 300, 200, 100, 50}, {2019, 25001, 50000, 0, 0, 0, 0, 0},
        {2019, 50001, 75000, -1000, -900, -800, 9999, -500},
        {2020, 0, 20000, 300, 200, 150, 100, 50}, {2020, 20001, 40000, -500, -400, -300, -200, -100},
    };

    public static void write(File dir) throws IOException {
        dir.mkdirs();
        new Out(0).text("2019", 5).text("2020", 5).save(dir, "file02.bbx");
        new Out(2).text("ACME", 16).text("BOLT", 16).save(dir, "file03.bbx");
        new Out(3).text("COMET", 21).text("DASH", 21).text("ROVER", 21).save(dir, "file04.bbx");
        new Out(2).text("LX", 21).text("SPORT", 21).save(dir, "file05.bbx");
        new Out(3).text("2D COUPE", 21).text("4D SEDAN", 21).text("CREW CAB", 21).save(dir, "file06.bbx");
        // Year/make index: year, make, first file83 record, one unused byte.
        new Out(3).num(1, 1).num(1, 1).num(1, 2).num(0, 1).num(1, 1).num(2, 1).num(5, 2).num(0, 1)
                .num(2, 1).num(1, 1).num(6, 2).num(0, 1).save(dir, "file01.bbx");

        Out v = new Out(VEHICLES.length);
        for (int i = 0; i < VEHICLES.length; i++) {
            int[] r = VEHICLES[i];
            boolean acme = r[1] == 1, truck = r[5] > 6999;
            v.num(r[0], 1).num(r[1], 1).num(r[2], 2).num(r[3], 2).num(r[4], 2);
            for (int k = 8; k < 16; k++)
                v.num(r[k] / 25, 2);
            v.num(r[16] / 5, 2).num(r[17] / 5, 2).num(r[18] / 5, 2);
            v.num(0, 3).num(r[12] + 8000, 3);                   // equipment retail, MSRP
            v.num(0, 2).num(0, 2).num(0, 2).num(r[10] / 50, 2); // residuals 12, 24, 30, 36 (half of average wholesale)
            v.num(0, 2).num(0, 2).num(0, 2).num(0, 2);         // residuals 42, 48, 60, 72
            v.text("MN" + (i + 1), 10).text("A", 1).num(r[5], 2).num(r[19] / 5, 2);
            v.text(String.format("%03d", i + 1), 3).num(r[6], 3).text(acme ? "100" : "200", 3);
            v.num(r[7], 1).num(0, 2);
            // Regions 2-6: +100, +250, -150, -300, +50 (sign byte, value in 25s).
            v.num(0, 1).num(4, 1).num(0, 1).num(10, 1).num(1, 1).num(6, 1).num(1, 1).num(12, 1).num(0, 1).num(2, 1);
            v.text(truck ? "T" : "C", 1).num(0, 1).num(255, 1).num(0, 1).num(255, 1).text(truck ? "15/20" : "25/33", 7);
        }
        v.save(dir, "file83.bbx");

        Out vin = new Out(-1).text("       003", 10).num(VINS.length, 4);
        for (Object[] r : VINS)
            vin.text((String) r[0], 9).num((Integer) r[1], 2).num((Integer) r[2], 3).num((Integer) r[3], 2).num(0, 1);
        vin.save(dir, "file13.bbx");

        // VIN add/deduct lists (flag 0 starts a list): 1 sunroof; 2 sunroof, manual; 4 manual; 5 four-wheel drive.
        new Out(5).num(0, 1).num(1200, 2).num(10, 2).num(0, 1).num(1200, 2).num(10, 2).num(1, 1).num(1200, 2)
                .num(40, 2).num(0, 1).num(1200, 2).num(40, 2).num(0, 1).num(7100, 2).num(30, 2)
                .save(dir, "file20.bbx");

        Out ad = new Out(ADD_DEDUCTS.length).num(0, 3);
        for (int[] r : ADD_DEDUCTS) {
            ad.num(0, 1).num(r[0], 2).num(r[1], 1).num(r[2] / 25, 2).num(0, 2).num(0, 2).num(0, 2).num(r[3] / 25, 2);
            ad.num(0, 2).num(0, 2).num(0, 2).num(0, 2).num(r[4], 2).num(r[5], 2).num(r[6], 2);
        }
        ad.text("SUNROOF", 26).text("MANUAL TRANSMISSION", 26).text("FOUR-WHEEL DRIVE", 26).save(dir, "file08.bbx");

        Out m = new Out(MILEAGE.length);
        for (int[] r : MILEAGE) {
            m.text(r[0] == 2018 ? "J" : r[0] == 2019 ? "K" : "L", 1).text("A", 1).num(r[1], 3).num(r[2], 3);
            for (int k = 3; k < 8; k++)
                m.num(r[k] < 0 ? 1 : 0, 1).num(r[k] == 9999 ? 999 : Math.abs(r[k]) / 25, 2);
            m.num(r[0], 2).num(0, 1);
        }
        m.save(dir, "file12.bbx");

        new Out(3).num(1, 1).num(1, 1).text("NT", 2).text("NATIONAL", 21).num(3, 1).num(4, 1).text("CA", 2)
                .text("CALIFORNIA", 21).num(5, 1).num(6, 1).text("TX", 2).text("TEXAS", 21).save(dir, "file07.bbx");
        new Out(0).text("AUTO TRANS, AIR", 21).text("4WD, TOW PACKAGE", 21).save(dir, "file15.bbx");
        new Out(0).text("2.0L I4", 51).text("5.0L V8", 51).save(dir, "file16.bbx");
        new Out(-1).text(PUB_DATE + "~", 11).save(dir, "file17.bbx");
    }

    /** A file under construction: ten header bytes (none for -1), then a three-byte count when above 0. */
    private static final class Out extends ByteArrayOutputStream {
        Out(int count) {
            if (count >= 0)
                write(new byte[10], 0, 10);
            if (count > 0)
                num(count, 3);
        }

        Out num(long value, int bytes) {
            for (int i = bytes - 1; i >= 0; i--)
                write((int) (value >> (8 * i)) & 0xFF);
            return this;
        }

        Out text(String s, int width) {
            for (int i = 0; i < width; i++)
                write(i < s.length() ? s.charAt(i) : ' ');
            return this;
        }

        void save(File dir, String name) throws IOException {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                writeTo(out);
            }
        }
    }
}
