/*
 * Stand-in for the app's "native-lib" (com.ZenneZo.postermaker.main.JniUtils), which decrypts the
 * built-in images it reads. This stand-in decrypts nothing: it hands back the named asset's bytes
 * as they are (an empty array when the asset can't be read), so plain placeholder assets show.
 */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL
Java_com_ZenneZo_postermaker_main_JniUtils_decryptResByNameJNI(JNIEnv *env, jclass cls, jobject context,
                                                               jstring pathInAssets) {
    jclass contextClass = (*env)->GetObjectClass(env, context);
    jmethodID getAssets = (*env)->GetMethodID(env, contextClass, "getAssets",
                                              "()Landroid/content/res/AssetManager;");
    jobject assets = (*env)->CallObjectMethod(env, context, getAssets);
    if (!(*env)->ExceptionCheck(env)) {
        jclass assetClass = (*env)->GetObjectClass(env, assets);
        jmethodID open = (*env)->GetMethodID(env, assetClass, "open", "(Ljava/lang/String;)Ljava/io/InputStream;");
        jobject in = (*env)->CallObjectMethod(env, assets, open, pathInAssets);
        if (!(*env)->ExceptionCheck(env)) {
            jclass streamClass = (*env)->GetObjectClass(env, in);
            jmethodID readAll = (*env)->GetMethodID(env, streamClass, "readAllBytes", "()[B");
            jmethodID close = (*env)->GetMethodID(env, streamClass, "close", "()V");
            jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, in, readAll);
            if (!(*env)->ExceptionCheck(env)) {
                (*env)->CallVoidMethod(env, in, close);
                (*env)->ExceptionClear(env);
                return bytes;
            }
            (*env)->ExceptionClear(env);
            (*env)->CallVoidMethod(env, in, close);
        }
    }
    (*env)->ExceptionClear(env);
    return (*env)->NewByteArray(env, 0);
}
