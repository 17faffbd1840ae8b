/*
 * Gives Java access to a native library. The static wrappers pass byte arrays, resource ids or
 * names to private native methods and return whatever bytes or string those produce. The two
 * instance getBytes methods read a raw resource into memory in plain Java. The library is loaded
 * when the class is initialised, which happens before any static method here can run, so every
 * native call finds it loaded.
 */
package com.ZenneZo.postermaker.main;

import android.content.Context;

import app.image.ExceptionLogger;

import java.io.InputStream;

public class JniUtils {

    /**
     * Load the library defining the native methods.
     */
    static {
        System.loadLibrary("native-lib");
    }

    public static byte[] decryptResourceJNI(Context context, String pathInAssets){
        return decryptResByNameJNI(context, pathInAssets);
    }

    public byte[] getBytes(Context context, String rawResourceName){
        // Starts as an empty array, so any failure below yields zero bytes instead of null. That
        // includes a name getIdentifier cannot find: it returns 0, and opening id 0 throws.
        byte[] resourceBytes = new byte[0];
        try {
            int encryptedResourceId = context.getResources().getIdentifier(rawResourceName, "raw", context.getPackageName());
            try (InputStream encryptedResourceStream = context.getResources().openRawResource(encryptedResourceId)) {
                resourceBytes = new byte[encryptedResourceStream.available()];
                encryptedResourceStream.read(resourceBytes);
            }
        }catch (Exception e){
            e.printStackTrace();
            new ExceptionLogger().logException(e, "IOException");
        }
        return resourceBytes;
    }

    public static byte[] decryptResourceJNI(Context context, int idResource){
        return decryptResByIdJNI(context, idResource);
    }

    public byte[] getBytes(Context context, int idResource){
        byte[] resourceBytes = new byte[0];
        // Same read as the name-based overload, without the lookup. An unknown id throws, is
        // caught and logged, and the empty array is returned.
        try (InputStream encryptedResourceStream = context.getResources().openRawResource(idResource)) {
            resourceBytes = new byte[encryptedResourceStream.available()];
            encryptedResourceStream.read(resourceBytes);
        }catch (Exception e){
            e.printStackTrace();
            new ExceptionLogger().logException(e, "IOException");
        }
        return resourceBytes;
    }

    public static byte[] decodeBytesArrayJNI(byte[] bytes){
        return decodeBytesJNI(bytes);
    }

    private static native byte[] decodeBytesJNI(byte[] bytes);

    private static native byte[] decryptResByIdJNI(Context context, int idResource);

    private static native byte[] decryptResByNameJNI(Context context, String pathInAssets);

    public static byte[] encodeBytesArrayJNI(byte[] bytes){
        return encodeBytesJNI(bytes);
    }

    private static native byte[] encodeBytesJNI(byte[] bytes);

    /**
     * A native method that is implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */
    private static native String stringFromJNI();

    public static String stringFromJni() {
        return stringFromJNI();
    }
}
