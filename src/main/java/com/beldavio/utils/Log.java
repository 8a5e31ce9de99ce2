/*
 * Wrapper over android.util.Log in which each method first checks the constant DEBUG flag. With
 * DEBUG false, every method returns without logging, though callers still build their message
 * strings. Most methods use the fixed TAG; the Class overloads prefix the class name, and v uses
 * the caller's tag both as tag and as a message prefix.
 */
package com.beldavio.utils;

public class Log {  
    /**
     * Tag for every method except v.
     */
    private static final String TAG = "com.beldavio.log";  
  
    /**
     * Constant false, so no method here writes to the system log.
     */
    private static final boolean DEBUG = false;  
      
  
    /**
     * Logs under the given tag rather than TAG and repeats that tag at the start of the message.
     */
    public static void v(final String tag, final String msg) {  
        if (DEBUG)  
            android.util.Log.v(tag, tag + "; " + msg);  
    }  
  
    public static void v(final String tag, final String msg, final Throwable tr) {  
        if (DEBUG)  
            android.util.Log.v(tag, tag + "; " + msg, tr);  
    }  
  
    public static void i(final String msg) {  
        if (DEBUG)  
            android.util.Log.i(TAG, msg);  
    }  
  
    public static void i(final Class<?> cls, final String msg) {  
        if (DEBUG)  
            android.util.Log.i(TAG, cls.getName() + "; " + msg);  
    } 
    
    public static void d(final String msg) {  
        if (DEBUG)  
            android.util.Log.d(TAG, msg);  
    }  
    
    /**
     * Same body as d(String), under another name so its call sites can be told apart.
     */
    public static void d1(final String msg) {  
        if (DEBUG)  
            android.util.Log.d(TAG, msg);  
    }  
  
    public static void d(final Class<?> cls, final String msg) {  
        if (DEBUG)  
            android.util.Log.d(TAG, cls.getName() + "; " + msg);  
    }  
  
    public static void e(final String msg) {  
        if (DEBUG)  
            android.util.Log.e(TAG, msg);  
    }  
  
    public static void e(final Class<?> cls, final String msg) {  
        if (DEBUG)  
            android.util.Log.e(TAG, cls.getName() + "; " + msg);  
    }  
  
    
    public static void w(final String msg) {  
        if (DEBUG)  
            android.util.Log.w(TAG, msg);  
    }  
    
    public static void w(final Class<?> cls, final String msg) {  
        if (DEBUG)  
            android.util.Log.w(TAG, cls.getName() + "; " + msg);  
    }  
    
}
