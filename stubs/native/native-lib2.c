/*
 * Stand-in for the app's "native-lib2" (com.ZenneZo.postermaker.texture.TemplateSystemNative), the
 * animation renderer that draws a template's components with OpenGL ES. This stand-in renders
 * nothing: it keeps a handle with the animation type, the surface size, the components it was given
 * and the frames it was asked for, and gives the video recorder the parameters MediaExporter reads.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    int animationType;
    int width, height;
    int components;
    int watermarks;
    long frames;
    float lastTime;
} Renderer;

static Renderer *renderer(jlong ptr) {
    return (Renderer *) (intptr_t) ptr;
}

JNIEXPORT jlong JNICALL
Java_com_ZenneZo_postermaker_texture_TemplateSystemNative_CreateObjectNative(JNIEnv *env, jobject obj, jobject context) {
    Renderer *r = calloc(1, sizeof(Renderer));
    r->animationType = 1;
    return (jlong) (intptr_t) r;
}

JNIEXPORT void JNICALL
Java_com_ZenneZo_postermaker_texture_TemplateSystemNative_SetAnimationTypeNative(JNIEnv *env, jobject obj, jlong ptr,
                                                                                 jint type) {
    if (ptr) renderer(ptr)->animationType = type;
}

JNIEXPORT void JNICALL
Java_com_ZenneZo_postermaker_texture_TemplateSystemNative_DrawFrameNative(JNIEnv *env, jobject obj, jlong ptr,
                                                                          jfloat time) {
    if (ptr) {
        renderer(ptr)->frames++;
        renderer(ptr)->lastTime = time;
    }
}

JNIEXPORT void JNICALL
Java_com_ZenneZo_postermaker_texture_TemplateSystemNative_DeleteObjectNative(JNIEnv *env, jobject obj, jlong ptr) {
    free(renderer(ptr));
}

JNIEXPORT void JNICALL
Java_com_ZenneZo_postermaker_texture_TemplateSystemNative_SurfaceCreatedNative(JNIEnv *env, jobject obj, jlong ptr) {
    if (ptr) renderer(ptr)->frames = 0;
}

JNIEXPORT void JNICALL
Java_com_ZenneZo_postermaker_texture_TemplateSystemNative_SurfaceChangedNative(JNIEnv *env, jobject obj, jlong ptr,
                                                                               jint w, jint h) {
    if (ptr) {
        renderer(ptr)->width = w;
        renderer(ptr)->height = h;
    }
}

JNIEXPORT void JNICALL
Java_com_ZenneZo_postermaker_texture_TemplateSystemNative_CreatePVComponent(JNIEnv *env, jobject obj, jlong ptr,
        jfloat x, jfloat y, jfloat w, jfloat h, jfloat angle, jint color, jfloat duration, jfloat offset, jint type) {
    if (ptr) renderer(ptr)->components++;
}

JNIEXPORT void JNICALL
Java_com_ZenneZo_postermaker_texture_TemplateSystemNative_CreateWatermarkComponent(JNIEnv *env, jobject obj, jlong ptr,
        jfloat x, jfloat y, jfloat w, jfloat h, jfloat angle, jint color, jfloat duration, jfloat offset, jint type) {
    if (ptr) renderer(ptr)->watermarks++;
}

/*
 * The recorder parameters in MediaExporter's order: encoder timeout (us), video bit rate, frame
 * rate, I-frame interval (s), then three values MediaExporter keeps without using.
 */
JNIEXPORT jintArray JNICALL
Java_com_ZenneZo_postermaker_texture_TemplateSystemNative_getVideoRecorderParamsJNI(JNIEnv *env, jclass cls,
                                                                                    jobject context) {
    jint params[7] = {10000, 4000000, 30, 1, 1, 1024, 1100};
    jintArray result = (*env)->NewIntArray(env, 7);
    (*env)->SetIntArrayRegion(env, result, 0, 7, params);
    return result;
}
