package com.pririlin;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Test helper: runs the engine's reading and computing code that lies below its unlock-code check
 * (RegistrationInfo.CheckRegistration), by reflection on BBAPIJF's private methods. The check stays
 * in force and is never passed: these calls start after it, as getValues and getVINValues would.
 */
public final class BehindCheck {
    public final BBAPIJF api = new BBAPIJF();

    /** The engine as DataAccessor sets it up (add/deducts and mileage on), on the data in dir. */
    public BehindCheck(File dir) {
        api.setPath(dir.getPath());
        api.setIniPath(dir.getPath());
        api.setHitCountOff(true);
        api.setLoadAddDeducts(true);
        api.setLoadMileage(true);
    }

    /** Calls the engine's private method of that name and number of arguments. */
    public Object call(String name, Object... args) throws Exception {
        for (Method m : BBAPIJF.class.getDeclaredMethods())
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(api, args);
                } catch (InvocationTargetException e) {
                    throw (Exception) e.getCause();
                }
            }
        throw new NoSuchMethodException(name);
    }

    /** getValues's output of vehicle record n (1-based) of file83 at that mileage. */
    public HashMap vehicle(long n, long miles) throws Exception {
        set("autoVINAddDeduct", false);
        try (RandomAccessFile values = new RandomAccessFile(api.getPath() + "file83.bbx", "r")) {
            values.seek((n - 1) * 101 + 13);
            return (HashMap) call("outputVehicle", values, miles);
        }
    }

    /**
     * getVINValues's lookup and output for a VIN already cut to its nine-character pattern
     * (characters 1-8 and 10): every vehicle the pattern points to, sharing one add/deduct list.
     */
    public List<HashMap> vin(String pattern, long miles) throws Exception {
        call("retrieveVINId", pattern);
        set("autoVINAddDeduct", true);
        List<HashMap> found = new ArrayList<>();
        ArrayList adds = new ArrayList();
        try (RandomAccessFile values = new RandomAccessFile(api.getPath() + "file83.bbx", "r")) {
            for (Object slot : (Object[]) get("VINIds")) {
                Method id = slot.getClass().getDeclaredMethod("getVINId");
                id.setAccessible(true);
                long record = (Long) id.invoke(slot);
                if (record < 0)
                    break;
                values.seek(record * 101 + 13);
                found.add((HashMap) call("outputVehicle", values, miles, adds, slot, false));
            }
        }
        return found;
    }

    private Object get(String field) throws Exception {
        java.lang.reflect.Field f = BBAPIJF.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(api);
    }

    private void set(String field, Object value) throws Exception {
        java.lang.reflect.Field f = BBAPIJF.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(api, value);
    }
}
