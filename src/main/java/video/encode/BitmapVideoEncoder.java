/*
 * Renders one Bitmap through a BitmapRenderer from the size, context, rate and quality settings
 * passed to encodeBitmap. encodeBitmap stores every setting in fields first, then renderBitmap
 * reads them to build the renderer. The encoder passes itself to the renderer as its
 * ProgressListener, and onProgress forwards each value to the listener given to encodeBitmap. Any
 * Error or Exception from rendering is logged and rethrown unchanged.
 */
package video.encode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import app.image.ExceptionLogger;
import listener.ProgressListener;

public class BitmapVideoEncoder implements ProgressListener {
   private static final String TAG = "a";
   private int bitRate;
   private Context context;
   /**
    * Holds 10.0 until renderBitmap replaces it with the value the renderer reports.
    */
   private float duration = 10.0F;
   private BitmapRenderer renderer = null;
   private int frameRate;
   /**
    * Width and height stay at -1 until setSize runs from encodeBitmap.
    */
   private int height = -1;
   private int iFrameInterval;
   private ProgressListener progressListener;
   private int quality = 1;
   private int width = -1;

   private Bitmap renderBitmap(boolean mirrorFrames) {
      try {
         // Passing this as the listener routes the renderer's progress through onProgress, which
         // needs progressListener set first, as encodeBitmap does.
         this.renderer = new BitmapRenderer(this.context, this.frameRate, this.iFrameInterval, this.width, this.height, this.bitRate, this.quality, mirrorFrames, this);
         this.duration = this.renderer.getDuration();
         // The renderer is given its own reported duration plus 1000000 before the bitmap is made,
         // so 10.0 becomes 1000010.0, while the duration field keeps the unraised value.
         this.renderer.setDuration(this.duration + 1000000.0F);
         Bitmap bitmap = this.renderer.createBitmap();
         // The renderer is released here only after a bitmap was produced; on failure it stays in
         // the renderer field until releaseEncoder is called.
         this.releaseEncoder();
         return bitmap;
      } catch (Error | Exception e) {
         new ExceptionLogger().logException(e, "Error | Exception.");
         // throw rethrow(e) tells the compiler this path ends, so no return value is needed after
         // the catch.
         throw rethrow(e);
      }
   }

   private void setSize(int width, int height) {
      // Sizes are only checked, never rounded: a width of 1080 gives 1080 % 16 = 8, logs the
      // warning and is stored as 1080.
      if (width % 16 != 0 || height % 16 != 0) {
         Log.w(TAG, "WARNING: width or height not multiple of 16");
      }

      this.width = width;
      this.height = height;
   }

   private void setConfig(int bitRate, int frameRate, int iFrameInterval, int quality) {
      this.bitRate = bitRate;
      this.iFrameInterval = iFrameInterval;
      this.frameRate = frameRate;
      this.quality = quality;
   }

   public Bitmap encodeBitmap(Context context, int frameRate, int iFrameInterval, int width, int height, int bitRate, int quality, boolean mirrorFrames, ProgressListener listener) {
      this.progressListener = listener;
      this.setSize(width, height);
      this.setContext(context);
      this.setConfig(bitRate, frameRate, iFrameInterval, quality);
      return this.renderBitmap(mirrorFrames);
   }

   @Override
   public boolean isReady() {
      // Always reports ready, so the renderer never has to wait on this listener.
      return true;
   }

   @Override
   public void onProgress(int progress) {
      // Without a listener from encodeBitmap, progress values are dropped.
      ProgressListener listener = this.progressListener;
      if (listener != null) {
         listener.onProgress(progress);
      }
   }

   /**
    * Public, so a caller can also release the renderer after a failed render; with no renderer
    * built yet it does nothing.
    */
   public void releaseEncoder() {
      try {
         BitmapRenderer renderer = this.renderer;
         if (renderer != null) {
            renderer.release();
         }
      } catch (Exception e) {
         Log.e(TAG, "error while releasing inputSurface", e);
         new ExceptionLogger().logException(e, "Unexpected Exception.");
         e.printStackTrace();
      }
   }

   private void setContext(Context context) {
      this.context = context;
   }

   // Throws the given throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The unchecked cast to T is erased, so no ClassCastException is raised and any checked
      // exception leaves as it is; the RuntimeException return type only lets callers write throw
      // rethrow(e).
      throw (T) thrown;
   }
}
