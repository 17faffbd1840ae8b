/*
 * Plays an animated template on a TextureView through one background render thread at a time,
 * which owns an EGL context bound to the view's SurfaceTexture. loadTemplate records the request
 * and restarts that thread once a surface exists. The surface callbacks start, resize or stop the
 * thread, and a surface that returns after being lost is handed to the listener rather than
 * restarted here. The thread builds a TemplateSystemNative and posts progress, failure or
 * readiness to the main thread, then draws frames by elapsed time. The UI side and the thread
 * share only volatile flags, which the loop polls once per frame.
 */
package com.ZenneZo.postermaker.texture;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

import app.image.ExceptionLogger;
import database.Template;
import database.TemplateDatabase;
import listener.ProgressListener;
import utils.AppInfo;

/**
 * A TextureView that plays a saved template as an animation. A render thread of its own, with its
 * own EGL context on the view's surface, builds the template through TemplateSystemNative and then
 * draws its frames in passes: each pass runs from 0 to the template's duration and starts over. A
 * tap pauses the animation. The listeners hear from it on the main thread.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface TextureAnimationListener {
        /**
         * Posted once the renderer is built and sized, just before the first pass; isReady() is
         * already true when it runs.
         */
        void onRenderReady();

        /** A pass has ended (or the first one is about to begin): the next one starts at 0. */
        void onAnimationFinished();

        /**
         * Posted only on the tap that pauses a running animation; setPaused does not trigger it.
         */
        void onAnimationPaused();

        /**
         * Build progress as the percent the renderer reports through its ProgressListener,
         * delivered on the main thread.
         */
        void onRenderProgress(int progress);

        /** The surface came back after it was lost: the template has to be loaded again. */
        void onRestartRequested();
    }

    public interface ExportRequestListener {
        /** The template could not be built; the details go into a report. */
        void onExportRequested(String reportDetails);
    }

    /**
     * Sleep between frames, about 30 per second; the clock uses measured nanoTime, so a slower
     * loop skips ahead rather than slowing the animation.
     */
    private static final long FRAME_MS = 33;

    /**
     * Every listener call goes through this handler, so listeners run on the main thread and never
     * on the render thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextureAnimationListener animListener;
    private ExportRequestListener exportListener;
    /**
     * The current render thread or null; stopRenderThread clears it before joining.
     */
    private RenderThread renderThread;
    private SurfaceTexture surfaceTexture;
    private int surfaceWidth, surfaceHeight;
    /**
     * Set when the surface is destroyed while a template was requested, so the next surface
     * triggers onRestartRequested.
     */
    private boolean surfaceLost = false;

    /**
     * True once loadTemplate has been called; until then an arriving surface starts nothing.
     */
    private boolean templateRequested = false;
    private int templateId;
    /**
     * Volatile because the render loop polls it every frame and applies a change without
     * rebuilding the template.
     */
    private volatile int animationType = 1;
    private float renderWidth, renderHeight;
    private boolean showWatermark;
    /**
     * Written by the render thread and read on the UI thread; true only between a successful build
     * and the end of that thread.
     */
    private volatile boolean ready = false;
    /**
     * Freezes the animation clock but not drawing: the loop keeps drawing the same time value.
     */
    private volatile boolean paused = false;

    public GLTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setTextureAnimListener(TextureAnimationListener listener) {
        animListener = listener;
    }

    public void setListener(ExportRequestListener listener) {
        exportListener = listener;
    }

    /** Builds the template at width x height (pixels) and plays it once the surface is there. */
    public void loadTemplate(int templateId, int animationType, float width, float height, boolean showWatermark) {
        this.templateId = templateId;
        this.animationType = animationType;
        this.renderWidth = width;
        this.renderHeight = height;
        this.showWatermark = showWatermark;
        templateRequested = true;
        paused = false;
        // Any running thread is stopped and joined first, so exactly one thread works on the new
        // request.
        stopRenderThread();
        // With no surface yet, onSurfaceTextureAvailable starts the thread later because
        // templateRequested is set.
        if (surfaceTexture != null) {
            startRenderThread();
        }
    }

    public void setAnimationType(int animationType) {
        // Takes effect on the running loop's next frame through renderer.setAnimationType, without
        // a rebuild.
        this.animationType = animationType;
    }

    public int getAnimationType() {
        return animationType;
    }

    public void setPaused(boolean paused) {
        // Unlike a tap, this does not notify the listener.
        this.paused = paused;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isAnimating() {
        return ready && !paused;
    }

    /** Plays the animation from its start (and unpauses it). */
    public void restartAnimation() {
        paused = false;
        // Read once into a local because stopRenderThread may null the field on another thread;
        // the loop resets time to 0 and posts onAnimationFinished on its next frame.
        RenderThread thread = renderThread;
        if (thread != null) {
            thread.restartRequested = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the end of a tap pauses, and only while animating; nothing here resumes, which is
        // left to setPaused or restartAnimation.
        if (event.getAction() == MotionEvent.ACTION_UP && isAnimating()) {
            paused = true;
            if (animListener != null) {
                animListener.onAnimationPaused();
            }
        }
        // Consuming every event, ACTION_DOWN included, is what lets the view receive the later
        // ACTION_UP.
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        surfaceWidth = width;
        surfaceHeight = height;
        // The surface is kept even without a request, so a later loadTemplate can start at once.
        if (!templateRequested) {
            return;
        }
        // After a loss, a listener is asked to reload the template; only without a listener is the
        // previous request restarted directly.
        if (surfaceLost) {
            surfaceLost = false;
            if (animListener != null) {
                animListener.onRestartRequested();
                return;
            }
        }
        startRenderThread();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        // The loop applies the new size on its next frame; before the renderer is ready, run()
        // reads the current size itself.
        RenderThread thread = renderThread;
        if (thread != null) {
            thread.sizeChanged = true;
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The thread is joined before returning true, so no EGL call touches the SurfaceTexture
        // after TextureView releases it.
        stopRenderThread();
        surfaceTexture = null;
        surfaceLost = templateRequested;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops and joins the thread so it does not outlive the view's attachment.
        stopRenderThread();
        super.onDetachedFromWindow();
    }

    private void startRenderThread() {
        // The thread gets a snapshot of the request, so changing these fields later requires a new
        // thread, which loadTemplate provides.
        renderThread = new RenderThread(surfaceTexture, templateId, renderWidth, renderHeight, showWatermark);
        renderThread.start();
    }

    private void stopRenderThread() {
        // Cleared before joining so isReady() is false at once, even while the thread finishes its
        // current frame.
        ready = false;
        RenderThread thread = renderThread;
        // Nulled before joining so restartAnimation and size changes no longer reach the stopping
        // thread.
        renderThread = null;
        if (thread != null) {
            thread.running = false;
            // The interrupt wakes the loop from its frame sleep, and running=false stops the other
            // steps, such as a build in progress.
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the caller's interrupt flag, which catching InterruptedException
                // cleared.
                Thread.currentThread().interrupt();
            }
        }
    }

    private void post(final Runnable action, final RenderThread from) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A thread that was stopped meanwhile has nothing more to tell.
                if (from.running) {
                    action.run();
                }
            }
        });
    }

    /**
     * The size the template's layer boxes were laid out in: like the editor and the built-in
     * templates, a 1080-wide design of the template's ratio ("W:H", further parts are the output
     * size); without a ratio, the boxes are in render pixels.
     */
    public static float[] designSize(Template template, float renderWidth, float renderHeight) {
        // Example: ratio "4:5" gives {1080, 1350} and "9:16" gives {1080, 1920}; only the first
        // two parts are used, so "1:1:2000:2000" gives {1080, 1080}.
        String ratio = template == null ? "" : template.getRatio();
        if (ratio == null || ratio.isEmpty()) {
            return new float[]{renderWidth, renderHeight};
        }
        String[] parts = ratio.split(":");
        return new float[]{1080f, 1080f * Float.parseFloat(parts[1]) / Float.parseFloat(parts[0])};
    }

    /** The details of a failed build, for the report. */
    static String reportDetails(Context context, TemplateSystemNative renderer, int templateId) {
        StringBuilder details = new StringBuilder();
        // One labelled line per field, followed by the device info.
        details.append("Template: ").append(templateId)
                .append("\nLibrary missing: ").append(renderer.isLinkFailed())
                .append("\nOut of memory: ").append(renderer.isMemoryFailed())
                .append("\nError: ").append(renderer.getError())
                .append("\n").append(AppInfo.getDeviceInfo(context));
        return details.toString();
    }

    private class RenderThread extends Thread {
        private final SurfaceTexture surface;
        private final int templateId;
        private final float width, height;
        private final boolean watermark;
        /**
         * running is the stop signal shared with post(), isActive() and the loop; the other two
         * flags are one-shot requests that the loop clears when it handles them.
         */
        volatile boolean running = true;
        volatile boolean restartRequested = false;
        volatile boolean sizeChanged = false;

        /**
         * These start as the NO_ values so tearDownEgl can tell which parts setUpEgl managed to
         * create.
         */
        private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
        private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
        private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

        RenderThread(SurfaceTexture surface, int templateId, float width, float height, boolean watermark) {
            super("GLTextureView render");
            this.surface = surface;
            this.templateId = templateId;
            this.width = width;
            this.height = height;
            this.watermark = watermark;
        }

        @Override
        public void run() {
            TemplateSystemNative renderer = null;
            try {
                // A failed EGL setup ends the thread without any callback, and the finally block
                // still releases what was created.
                if (!setUpEgl()) {
                    return;
                }
                Context context = getContext();
                Template template = TemplateDatabase.getInstance(context).getTemplate(templateId);
                float[] design = designSize(template, width, height);
                // Read once; play compares it with animationType every frame to notice changes.
                int type = animationType;
                // The build runs on this thread with the EGL context current; design gives the
                // layout space, and width and height give the output size.
                renderer = new TemplateSystemNative(context, templateId, design[0], design[1], width, height, type,
                        watermark, new ProgressListener() {
                    @Override
                    public boolean isActive() {
                        // Tells the build whether this thread is still wanted, so it can see a
                        // stop request.
                        return running;
                    }

                    @Override
                    public void onProgress(final int percent) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (animListener != null) {
                                    animListener.onRenderProgress(percent);
                                }
                            }
                        }, RenderThread.this);
                    }
                });
                // A stop during the build ends here without any callback.
                if (!running) {
                    return;
                }
                // A failed build goes to the export listener as report text instead of being
                // rendered.
                if (!renderer.isSucceeded()) {
                    final String details = reportDetails(context, renderer, templateId);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (exportListener != null) {
                                exportListener.onExportRequested(details);
                            }
                        }
                    }, this);
                    return;
                }
                renderer.surfaceCreated();
                // Sized from the view's current surface size, not from the render size passed to
                // the build.
                renderer.surfaceChanged(surfaceWidth, surfaceHeight);
                // ready turns true before the callback is posted, so the listener sees isReady()
                // as true.
                ready = true;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (animListener != null) {
                            animListener.onRenderReady();
                        }
                    }
                }, this);
                play(renderer, type);
            } catch (Throwable e) {
                new ExceptionLogger().logException(e, "Render thread");
            } finally {
                // Runs on every exit path: the renderer is destroyed while its context is still
                // current, then EGL is released.
                ready = false;
                if (renderer != null) {
                    renderer.destroy();
                }
                tearDownEgl();
            }
        }

        /** Draws passes of the animation until the thread is stopped. */
        private void play(TemplateSystemNative renderer, int type) {
            // Duration and elapsed time are both in seconds, since nanoTime deltas are divided by
            // 1e9.
            float duration = renderer.getDuration();
            float time = 0f;
            // True for the first pass too, so onAnimationFinished is posted before the first frame
            // is drawn.
            boolean passStarts = true;
            long last = System.nanoTime();
            while (running) {
                // Requests are handled at the top of the loop, so the frame drawn below already
                // reflects them.
                if (restartRequested) {
                    restartRequested = false;
                    time = 0f;
                    passStarts = true;
                }
                if (type != animationType) {
                    type = animationType;
                    renderer.setAnimationType(type);
                }
                if (sizeChanged) {
                    sizeChanged = false;
                    renderer.surfaceChanged(surfaceWidth, surfaceHeight);
                }
                if (passStarts) {
                    passStarts = false;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (animListener != null) {
                                animListener.onAnimationFinished();
                            }
                        }
                    }, this);
                }
                // The frame for the current time is drawn even while paused, so the picture stays
                // on screen.
                renderer.drawFrame(time);
                EGL14.eglSwapBuffers(eglDisplay, eglSurface);
                try {
                    Thread.sleep(FRAME_MS);
                } catch (InterruptedException e) {
                    // An interrupt from stopRenderThread ends playback, and run's finally block
                    // does the cleanup.
                    return;
                }
                long now = System.nanoTime();
                if (!paused) {
                    // Example: time 4.98 with duration 5 and a 40 ms loop reaches 5.02, which
                    // wraps to 0 rather than 0.02, so every pass starts exactly at 0.
                    time += (now - last) / 1e9f;
                    if (time >= duration) {
                        time = 0f;
                        passStarts = true;
                    }
                }
                // last advances even while paused, so time spent paused is never added after
                // resuming.
                last = now;
            }
        }

        private boolean setUpEgl() {
            eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // version receives the major and minor numbers in its two slots.
            if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
                return false;
            }
            // 8 bits each for red, green, blue and alpha, OpenGL ES 2 capable; only one matching
            // config is requested.
            int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                return false;
            }
            eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface,
                    new int[]{EGL14.EGL_NONE}, 0);
            // On success the context is current on this thread, which the renderer's later GL
            // calls rely on.
            return EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        }

        private void tearDownEgl() {
            if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
                // Unbinds first so the surface and context are not current when they are
                // destroyed.
                EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                if (eglSurface != EGL14.EGL_NO_SURFACE) {
                    EGL14.eglDestroySurface(eglDisplay, eglSurface);
                }
                if (eglContext != EGL14.EGL_NO_CONTEXT) {
                    EGL14.eglDestroyContext(eglDisplay, eglContext);
                }
                // Frees this thread's EGL state before the display is terminated.
                EGL14.eglReleaseThread();
                EGL14.eglTerminate(eglDisplay);
            }
        }
    }
}
