/*
 * Renders a template animation into an encoder's input Surface through a private EGL setup. The
 * constructor first makes an ES2, recordable EGL context current on that Surface, then builds and
 * sizes the native template renderer against it. For each frame the caller sets the animation time
 * and the presentation time, then calls renderFrame, which draws, stamps the time and swaps.
 * release tears everything down, including the Surface.
 */
package video.encode;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.ZenneZo.postermaker.texture.GLTextureView;
import com.ZenneZo.postermaker.texture.TemplateSystemNative;

import database.TemplateDatabase;

/**
 * Draws a template's animation, frame by frame, into the video encoder's input surface: an EGL
 * context of its own (recordable) on that surface, and a TemplateSystemNative built at the target
 * size and drawn onto the source-sized frame.
 */
public class FrameWriter {

    private final Surface surface;
    private final TemplateSystemNative renderer;
    /**
     * These start as the EGL "none" values so release can tell whether EGL was set up.
     */
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private float animationTime;
    private long frameTime;

    public FrameWriter(Surface surface, Context context, int targetWidth, int targetHeight, int sourceWidth,
                       int sourceHeight, int templateId, int animationType, boolean showWatermark) {
        this.surface = surface;
        // EGL must be current before the renderer is created and sized, so those calls run against
        // this context and surface.
        setUpEgl();
        // The template's design size for the target dimensions becomes the first two renderer
        // sizes.
        float[] design = GLTextureView.designSize(TemplateDatabase.getInstance(context).getTemplate(templateId),
                targetWidth, targetHeight);
        renderer = new TemplateSystemNative(context, templateId, design[0], design[1], targetWidth, targetHeight,
                animationType, showWatermark, null);
        // On failure the EGL objects and the Surface are released before throwing, with the
        // renderer's error as the cause.
        if (!renderer.isSucceeded()) {
            release();
            throw new IllegalStateException("template " + templateId + " could not be built", renderer.getError());
        }
        renderer.surfaceCreated();
        // The drawing surface takes the source size, while the renderer was built for the target
        // size.
        renderer.surfaceChanged(sourceWidth, sourceHeight);
    }

    /** The length of one pass of the animation, in seconds. */
    public float getDuration() {
        return renderer.getDuration();
    }

    /** The animation time (seconds) of the next frame. */
    public void setAnimationTime(float animationTime) {
        this.animationTime = animationTime;
    }

    /** The presentation time (nanoseconds) of the next frame. */
    public void setFrameTime(long frameTime) {
        this.frameTime = frameTime;
    }

    public void renderFrame() {
        renderer.drawFrame(animationTime);
        // The timestamp must be set before the swap, because the swap submits this buffer to the
        // Surface's consumer with that time.
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, frameTime);
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }

    public void release() {
        if (renderer != null) {
            renderer.destroy();
        }
        // The renderer is destroyed first, while its context is still current. The display is then
        // reset, so a second call skips the EGL teardown.
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
            eglDisplay = EGL14.EGL_NO_DISPLAY;
        }
        if (surface != null) {
            surface.release();
        }
    }

    private void setUpEgl() {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new IllegalStateException("unable to initialize EGL");
        }
        // Asks for RGBA 8888 for OpenGL ES 2, with EGL_RECORDABLE_ANDROID so the surface can feed
        // a video encoder.
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new IllegalStateException("no recordable EGL config");
        }
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        // The context is current only on the calling thread, so renderFrame and release are meant
        // to run on the thread that built this object.
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new IllegalStateException("eglMakeCurrent failed");
        }
    }
}
