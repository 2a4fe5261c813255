/*
 * Routes app logging to Android's Log behind the IS_LOG_ENABLED switch. Message overloads write at
 * warning level and throwable overloads at error level, under the shared TAG unless a tag is
 * passed in. Console is the exception: it writes at debug level under its own tag, with no switch.
 */
package com.eldalin.deus.myusedcar.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "VehicleValuesDigital ";
    private static boolean IS_LOG_ENABLED;

    public static void log(String log){

        if(IS_LOG_ENABLED){
           log(TAG,log);
        }

    }

    /**
     * The parameter TAG shadows the class field, so the caller's tag is the one used here.
     */
    public static void log(String TAG, String log){

        if(IS_LOG_ENABLED){
            android.util.Log.w(TAG, log);
        }

    }


    public static void log(Object object, String method, String msg){
        if(IS_LOG_ENABLED){
            log(TAG,getClassMethMsgString(object, method,msg));
        }

    }



    public static void log(Throwable throwable){

        if(IS_LOG_ENABLED){
            android.util.Log.e(TAG, "", throwable);
        }

    }


    public static void log(String msg, Throwable throwable){

        if(IS_LOG_ENABLED){
            android.util.Log.e(TAG, msg, throwable);
        }

    }


    /**
     * Puts class name, method and message on separate lines, e.g. "a.b.Foo:\nsave:\nfailed\n". The
     * object must not be null, because its class is read.
     */
    private static String getClassMethMsgString(Object object, String method, String msg) {
        return new StringBuilder(object.getClass().getName())
                .append(":\n")
                .append(method)
                .append(":\n")
                .append(msg)
                .append("\n")
                .toString();
    }


    public static final class Console
    {
        public static final String TAG = "My Used Call - JS";

        public void log(String message)
        {
            Log.d(TAG,message);
        }
    }


}
