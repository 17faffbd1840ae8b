/*
 * Exports an MPEG-4 file that pairs frames drawn by a FrameWriter, encoded as AVC, with audio from
 * a source file or raw resource, encoded as AAC. export stores the settings, loads recorder
 * parameters from TemplateSystemNative into static fields and runs runExport on a separate thread,
 * blocking until it ends. runExport wires the video encoder's input surface to the FrameWriter,
 * then muxStreams first decodes the source audio to raw PCM in a temp file with extractAudio. Next
 * it loops, rendering frames, draining the video encoder, feeding the PCM file to the audio
 * encoder over and over and starting the muxer once both output formats are known. Failures
 * surface as exceptions thrown from export.
 */
package video.encode;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import app.image.ExceptionLogger;
import app.templates.FontLoader;
import check.Checks;

import com.ZenneZo.postermaker.texture.TemplateSystemNative;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class MediaExporter {
   private static final String TAG = "b";
   /**
    * These static settings are shared by all instances and overwritten by each call to loadConfig.
    */
   private static int videoBitRate = 2024;
   private static int videoFrameRate = 15;
   /**
    * Stays 0 until loadConfig reads it from the recorder parameters.
    */
   private static int iFrameInterval;
   /**
    * Used as the timeout, in microseconds, for each video output dequeue.
    */
   private static int videoTimeoutUs = 240;
   private static int extraConfigA = 1;
   private static int extraConfigB = 1024;
   private static int extraConfigC = 1100;
   private int audioQuality = 0;
   private int audioSampleRate = 0;
   private int templateId;
   private int channelCount = 0;
   private Context context;
   /**
    * Replaced by the FrameWriter's duration when video is enabled; it sets the frame count and the
    * audio cutoff in muxStreams.
    */
   private float duration = 10.0F;
   private boolean enableAudio = false;
   private boolean enableVideo = false;
   private int targetWidth;
   /**
    * Width and height stay at -1 until export calls setSize; they size both the video format and
    * the FrameWriter.
    */
   private int height = -1;
   private boolean showWatermark;
   private String outputPath;
   private int animationType = 1;
   private int rawResourceId;
   private int targetHeight;
   private String sourcePath;
   private int width = -1;

   /**
    * The codec is configured for AAC LC but not started; muxStreams calls start before asking for
    * its buffers.
    */
   private MediaCodec createAudioEncoder(int sampleRate, int bitRate, int channelCount) throws IOException {
      MediaCodec codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
      MediaFormat format = new MediaFormat();
      format.setString("mime", "audio/mp4a-latm");
      format.setInteger("bitrate", bitRate);
      format.setInteger("channel-count", channelCount);
      format.setInteger("sample-rate", sampleRate);
      format.setInteger("aac-profile", MediaCodecInfo.CodecProfileLevel.AACObjectLC);
      codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
      return codec;
   }

   /**
    * The input surface is handed back through surfaceReference because the method can return only
    * the codec; it is created after configure and before start, the order MediaCodec requires for
    * surface input.
    */
   private MediaCodec createVideoEncoder(MediaCodecInfo codecInfo, MediaFormat format, AtomicReference surfaceReference) {
      MediaCodec codec;
      try {
         codec = MediaCodec.createByCodecName(codecInfo.getName());
      } catch (Exception e) {
         e.printStackTrace();
         new ExceptionLogger().logException(e, "IOException.");
         // Creation and configure failures are logged and rethrown unchanged to runExport.
         throw rethrow(e);
      }

      try {
         codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
      } catch (Exception e) {
         e.printStackTrace();
         new ExceptionLogger().logException(e, "Unexpected Exception.");
         throw rethrow(e);
      }

      surfaceReference.set(codec.createInputSurface());
      codec.start();
      return codec;
   }

   /**
    * If no AVC or no AAC encoder exists, the method returns without writing any output or
    * throwing.
    */
   private void runExport() {
      MediaCodecInfo videoCodecInfo = findEncoder("video/avc");
      if (videoCodecInfo == null) {
         return;
      }
      // The AAC codec found here is not kept; createAudioEncoder later picks an encoder by type
      // alone.
      if (findEncoder("audio/mp4a-latm") == null) {
         return;
      }

      MediaMuxer muxer = null;
      MediaCodec videoEncoder = null;
      FrameWriter frameWriter = null;
      // The failure is held, not thrown, so the encoder, muxer and frame writer below are always
      // released first.
      Throwable failure = null;
      try {
         if (this.enableVideo) {
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", this.width, this.height);
            format.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger("bitrate", videoBitRate);
            format.setInteger("frame-rate", videoFrameRate);
            format.setInteger("i-frame-interval", iFrameInterval);
            AtomicReference surfaceReference = new AtomicReference<>();
            videoEncoder = this.createVideoEncoder(videoCodecInfo, format, surfaceReference);
            // The FrameWriter draws each frame onto the encoder's input surface, which is how
            // frames reach the video encoder.
            frameWriter = new FrameWriter((Surface) surfaceReference.get(), this.context, this.targetWidth, this.targetHeight, this.width, this.height, this.templateId, this.animationType, this.showWatermark);
            this.duration = frameWriter.getDuration();
         }
         // The muxer is created after the video encoder, so a video setup failure leaves muxer
         // null and skips its stop and release.
         muxer = this.createMuxer();
         this.muxStreams(videoEncoder, muxer, frameWriter);
      } catch (Throwable e) {
         failure = e;
      }

      // Release errors are only reported when the export itself succeeded.
      Exception releaseError = null;
      // Release runs in the order video encoder, muxer, frame writer; each failure is logged and
      // only the first one is kept.
      if (videoEncoder != null) {
         try {
            videoEncoder.stop();
            videoEncoder.release();
         } catch (Exception e) {
            new ExceptionLogger().logException(e, "IOException.");
            Log.e(TAG, "error while releasing videoEncoder", e);
            if (releaseError == null) {
               releaseError = e;
            }
         }
      }
      if (muxer != null) {
         try {
            muxer.stop();
         } catch (Exception e) {
            new ExceptionLogger().logException(e, "IOException.");
            Log.e(TAG, "error while releasing muxer", e);
            if (releaseError == null) {
               releaseError = e;
            }
         }
         // Released even when stop throws, e.g. for a muxer that never started.
         muxer.release();
      }
      if (frameWriter != null) {
         try {
            frameWriter.release();
         } catch (Exception e) {
            new ExceptionLogger().logException(e, "IOException.");
            if (releaseError == null) {
               releaseError = e;
            }
         }
      }

      // An export failure takes priority, and any release error is then dropped.
      if (failure != null) {
         throw rethrow(failure);
      }
      if (releaseError != null) {
         new ExceptionLogger().logException(releaseError, "Unexpected Exception.");
         throw rethrow(releaseError);
      }
   }

   private void muxStreams(MediaCodec videoEncoder, MediaMuxer muxer, FrameWriter frameWriter) {
      // For example, 15 frames per second over a duration of 10.0 gives 150 frames.
      int frameCount = (int)(videoFrameRate * this.duration);
      ByteBuffer[] videoOutputBuffers;
      MediaCodec.BufferInfo videoBufferInfo;
      if (this.enableVideo) {
         videoOutputBuffers = videoEncoder.getOutputBuffers();
         videoBufferInfo = new MediaCodec.BufferInfo();
      } else {
         videoOutputBuffers = null;
         videoBufferInfo = null;
      }

      try {
         // The temp directory is created when missing so the PCM file below can be written.
         String tempDirPath = FontLoader.getTempDir(this.context, "Temp").getPath();
         File tempDir = new File(tempDirPath);
         if (!tempDir.exists()) {
            tempDir.mkdirs();
         }

         File tempFile = new File(tempDirPath, "temp.cvr");
         if (tempFile.exists()) {
            tempFile.delete();
         }
         // The temp file is recreated empty on each run before extractAudio fills it.
         tempFile.createNewFile();

         // Decodes the source audio to raw PCM in the temp file.
         AudioInfo audioInfo = this.extractAudio(this.sourcePath, tempFile.getPath(), this.context, this.rawResourceId);
         if (audioInfo == null) {
            // Throwing here sends the run to the catch below, which logs and rethrows it.
            throw new IOException("the source has no audio track");
         }
         // Bytes per second for one channel of 16-bit samples, e.g. 44100 Hz gives 88200; the
         // channel count is divided out when timestamps are computed.
         long byteRate = audioInfo.sampleRate * 16L / 8L;
         long audioBitRate = audioInfo.bitRate;
         int audioChannelCount = audioInfo.channelCount;
         FileInputStream pcmStream;
         try {
            pcmStream = new FileInputStream(tempFile);
         } catch (FileNotFoundException e) {
            new ExceptionLogger().logException(e, "Exception");
            e.printStackTrace();
            return;
         }

         byte[] inputChunk = new byte[4096];
         byte[] readBuffer = new byte[4096];
         // The AAC encoder is created with the source's sample rate, bit rate and channel count,
         // so the PCM it reads needs no conversion.
         MediaCodec audioEncoder = this.createAudioEncoder((int)audioInfo.sampleRate, (int)audioBitRate, audioChannelCount);
         audioEncoder.start();
         ByteBuffer[] audioInputBuffers = audioEncoder.getInputBuffers();
         ByteBuffer[] audioOutputBuffers = audioEncoder.getOutputBuffers();
         MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
         // Starting at -1 lets a first audio sample stamped 0 pass the strictly increasing check
         // below.
         long lastAudioPtsUs = -1L;
         int videoTrack = -1;
         boolean muxerStarted = false;
         int frameIndex = 0;
         MediaFormat videoFormat = null;
         boolean videoDone = false;
         boolean audioDone = false;
         boolean audioInputDone = false;
         long lastVideoPtsUs = 0L;
         int audioTrack = -1;
         long audioBytesRead = 0L;
         long audioPtsUs = 0L;
         MediaFormat audioFormat = null;

         // By operator precedence this reads (video enabled and not done) or audio not done, so
         // audio keeps the loop going even after video ends.
         while (this.enableVideo && !videoDone || !audioDone) {
            // At most one frame is rendered per pass; at 15 fps frame 15 gets an animation time of
            // 1.0 and a frame time of 1000000000 ns.
            if (frameIndex < frameCount) {
               frameIndex++;
               long frameTime = frameTimeNs(frameIndex);
               frameWriter.setAnimationTime((float)frameIndex / videoFrameRate);
               frameWriter.setFrameTime(frameTime);
               frameWriter.renderFrame();
               // End of input is signalled right after the last frame is rendered, so the encoder
               // can flush and later report end of stream.
               if (frameIndex >= frameCount) {
                  videoEncoder.signalEndOfInputStream();
               }
            }

            // Once the video format is known, output is not drained until the muxer starts,
            // because no video track exists to write to before then.
            if (this.enableVideo && !videoDone && (videoFormat == null || muxerStarted)) {
               int outputIndex = videoEncoder.dequeueOutputBuffer(videoBufferInfo, videoTimeoutUs);
               // A single dequeue per pass; when none is ready the loop moves on to audio rather
               // than waiting.
               if (outputIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                  if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                     videoOutputBuffers = videoEncoder.getOutputBuffers();
                  } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                     // A second format change after the track was added is passed to Checks.fail.
                     if (videoTrack >= 0) {
                        Checks.fail("video encoder changed its output format again?");
                     }
                     videoFormat = videoEncoder.getOutputFormat();
                  } else {
                     Checks.assertTrue("should have added track before processing output", muxerStarted);
                     ByteBuffer encodedData = videoOutputBuffers[outputIndex];
                     // Codec config data is already part of the format.
                     if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        videoEncoder.releaseOutputBuffer(outputIndex, false);
                     } else {
                        long presentationTimeUs = videoBufferInfo.presentationTimeUs;
                        // lastVideoPtsUs keeps the largest video timestamp seen so far.
                        if (lastVideoPtsUs < presentationTimeUs) {
                           lastVideoPtsUs = presentationTimeUs;
                        }

                        // Empty buffers are not written but are still released below.
                        if (videoBufferInfo.size != 0) {
                           muxer.writeSampleData(videoTrack, encodedData, videoBufferInfo);
                        }

                        // End of stream ends the video part of the loop condition.
                        if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                           videoDone = true;
                        }

                        videoEncoder.releaseOutputBuffer(outputIndex, false);
                     }
                  }
               }
            }

            // Audio is fed in rounds that stop on a break (PCM file wrapped, config buffer or
            // format change) or once audio input is done; as with video, output is held back while
            // the format is known but the muxer has not started.
            while (!audioInputDone && (audioFormat == null || muxerStarted)) {
               int inputIndex = audioEncoder.dequeueInputBuffer(10000L);
               // With no free input buffer within 10 ms, the round goes straight to draining
               // output.
               if (inputIndex >= 0) {
                  ByteBuffer inputBuffer = audioInputBuffers[inputIndex];
                  ((Buffer)inputBuffer).clear();
                  // remaining is the buffer's capacity after clear, which caps how much PCM this
                  // buffer takes.
                  int remaining = inputBuffer.remaining();
                  if (remaining != inputChunk.length) {
                     inputChunk = new byte[remaining];
                  }

                  // Reads at most min(4096, remaining) bytes, so one read never overflows the
                  // codec buffer.
                  int read = pcmStream.read(readBuffer, 0, Math.min(readBuffer.length, remaining));
                  if (read == -1) {
                     // Loop the audio from the start.
                     pcmStream.getChannel().position(0L);
                     // The dequeued buffer goes back to the encoder empty, so none is lost.
                     audioEncoder.queueInputBuffer(inputIndex, 0, 0, audioPtsUs, 0);
                     // Ending the round here lets the outer loop render and drain video before
                     // audio is read again.
                     break;
                  }

                  inputBuffer.put(readBuffer, 0, read);
                  // audioBytesRead is never reset when the file wraps, so timestamps keep rising
                  // across each pass over the audio.
                  audioBytesRead += read;
                  // The buffer carries the timestamp of the bytes read before it, so the first
                  // buffer is stamped 0.
                  audioEncoder.queueInputBuffer(inputIndex, 0, read, audioPtsUs, 0);
                  // For example, 4096 bytes of stereo read at a byteRate of 88200 give 2048 *
                  // 1000000 / 88200, about 23219 us.
                  audioPtsUs = (long)(audioBytesRead / (double)audioChannelCount * 1000000.0D / byteRate);
               }

               int outputIndex = audioEncoder.dequeueOutputBuffer(audioBufferInfo, 10000L);
               if (outputIndex >= 0) {
                  // A config buffer is released unwritten and ends this round of audio feeding.
                  if ((audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                     audioEncoder.releaseOutputBuffer(outputIndex, false);
                     break;
                  }

                  // Samples that arrive before the audio track is added are released without being
                  // written.
                  if (audioBufferInfo.size != 0 && audioTrack >= 0) {
                     ByteBuffer encodedData = audioOutputBuffers[outputIndex];
                     ((Buffer)encodedData).position(audioBufferInfo.offset);
                     ((Buffer)encodedData).limit(audioBufferInfo.offset + audioBufferInfo.size);
                     long presentationTimeUs = audioBufferInfo.presentationTimeUs;
                     // The cutoff is the duration in microseconds, e.g. 10.0 gives 10000000; the
                     // first sample at or past it ends both audio input and output.
                     if (presentationTimeUs < this.duration * 1000000.0F) {
                        // Only strictly increasing timestamps are written, so a repeated or older
                        // stamp is dropped rather than sent to the muxer.
                        if (lastAudioPtsUs < presentationTimeUs) {
                           muxer.writeSampleData(audioTrack, encodedData, audioBufferInfo);
                           lastAudioPtsUs = audioBufferInfo.presentationTimeUs;
                        }
                     } else {
                        audioDone = true;
                        audioInputDone = true;
                     }
                  }

                  audioEncoder.releaseOutputBuffer(outputIndex, false);
                  // An end-of-stream flag also ends audio, even before the duration is reached.
                  if ((audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                     audioDone = true;
                     audioInputDone = true;
                  }
               } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                  audioOutputBuffers = audioEncoder.getOutputBuffers();
               } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                  if (audioTrack >= 0) {
                     Checks.fail("audio encoder changed its output format again?");
                  }
                  // The format is stored and the round ends so the muxer start check below can run
                  // in this pass.
                  audioFormat = audioEncoder.getOutputFormat();
                  break;
               }
            }

            // Start the muxer once every enabled track has its output format.
            if (!muxerStarted && (!this.enableAudio || audioFormat != null)) {
               boolean videoEnabled = this.enableVideo;
               if (!videoEnabled || videoFormat != null) {
                  // Both tracks are added before start, as MediaMuxer requires; a disabled stream
                  // keeps its index at -1.
                  videoTrack = videoEnabled ? muxer.addTrack(videoFormat) : videoTrack;
                  audioTrack = this.enableAudio ? muxer.addTrack(audioFormat) : audioTrack;
                  muxer.start();
                  muxerStarted = true;
               }
            }
         }
         // Reached only after the loop ends normally; the encoder and PCM stream are then stopped
         // and closed.
         audioEncoder.stop();
         audioEncoder.release();
         pcmStream.close();
      } catch (Exception e) {
         new ExceptionLogger().logException(e, "IOException.");
         e.printStackTrace();
         throw rethrow(e);
      }
   }

   /**
    * Decodes the source's audio track to raw PCM in outputPath and returns its format details, or
    * null when the source has no audio track.
    */
   public AudioInfo extractAudio(String sourcePath, String outputPath, Context context, int rawResourceId) throws IOException {
      System.currentTimeMillis();
      MediaExtractor extractor = new MediaExtractor();
      if (sourcePath == null) {
         // With no source path, the raw resource is read through its file descriptor, offset and
         // length, and the descriptor is closed once the extractor has it.
         AssetFileDescriptor descriptor = context.getResources().openRawResourceFd(rawResourceId);
         extractor.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
         descriptor.close();
      } else {
         extractor.setDataSource(sourcePath);
      }

      MediaFormat audioFormat = null;
      // Every audio track is selected, and the format of the last one found is the one kept.
      for (int track = 0; track < extractor.getTrackCount(); ++track) {
         MediaFormat trackFormat = extractor.getTrackFormat(track);
         if (trackFormat.getString("mime").startsWith("audio/")) {
            extractor.selectTrack(track);
            audioFormat = trackFormat;
         }
      }

      if (audioFormat == null) {
         // The extractor is released before the null return, since nothing else uses it.
         extractor.release();
         return null;
      }

      AudioInfo audioInfo = new AudioInfo();

      try {
         audioInfo.channelCount = audioFormat.getInteger("channel-count");
      } catch (Exception e) {
         e.printStackTrace();
         new ExceptionLogger().logException(e, "Exception : " + audioInfo.channelCount);
         // A missing channel count falls back to 2.
         audioInfo.channelCount = 2;
      }

      try {
         audioInfo.sampleRate = audioFormat.getInteger("sample-rate");
      } catch (Exception e) {
         e.printStackTrace();
         new ExceptionLogger().logException(e, "Exception : " + audioInfo.sampleRate);
         // A missing sample rate falls back to 44100.
         audioInfo.sampleRate = 44100L;
      }

      try {
         audioInfo.bitRate = audioFormat.getInteger("bitrate");
      } catch (Exception e) {
         e.printStackTrace();
         new ExceptionLogger().logException(e, "Exception : " + audioInfo.bitRate);
         audioInfo.bitRate = -1L;
      }

      // -1 marks a missing "bitrate" key, so the "bit-rate" key is tried next and 128000 is the
      // final fallback.
      if (audioInfo.bitRate < 0L) {
         try {
            audioInfo.bitRate = audioFormat.getInteger("bit-rate");
         } catch (Exception e) {
            e.printStackTrace();
            new ExceptionLogger().logException(e, "Exception : " + audioInfo.bitRate);
            audioInfo.bitRate = 128000L;
         }
      }

      audioInfo.mimeType = audioFormat.getString("mime");
      audioInfo.outputPath = outputPath;
      // Opening the stream empties outputPath before decoded PCM is written to it.
      FileOutputStream stream = new FileOutputStream(audioInfo.outputPath);
      MediaCodec decoder = MediaCodec.createDecoderByType(audioFormat.getString("mime"));
      // No surface and flags 0 configure the codec as a decoder that writes to its byte buffers.
      decoder.configure(audioFormat, null, null, 0);
      decoder.start();
      ByteBuffer[] inputBuffers = decoder.getInputBuffers();
      ByteBuffer[] outputBuffers = decoder.getOutputBuffers();
      audioFormat.getLong("durationUs");
      MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
      int byteCount = 0;
      boolean outputDone = false;
      boolean inputDone = false;

      try {
         // Each pass queues at most one compressed sample and takes at most one decoded buffer,
         // with 5 ms waits on each, until output reports end of stream.
         while (!outputDone) {
            if (!inputDone) {
               int inputIndex = decoder.dequeueInputBuffer(5000L);
               if (inputIndex >= 0) {
                  int sampleSize = extractor.readSampleData(inputBuffers[inputIndex], 0);
                  // A negative size means the extractor has no samples left, so one empty
                  // end-of-stream buffer is queued and input stops.
                  if (sampleSize < 0) {
                     decoder.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                     inputDone = true;
                  } else {
                     // The sample's own timestamp is passed to the decoder before the extractor
                     // advances.
                     decoder.queueInputBuffer(inputIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                     extractor.advance();
                  }
               }
            }

            int outputIndex = decoder.dequeueOutputBuffer(bufferInfo, 5000L);
            if (outputIndex >= 0) {
               // Codec config data is not written out.
               if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                  decoder.releaseOutputBuffer(outputIndex, false);
               } else {
                  // Decoded bytes are copied out of the buffer's offset and size range and
                  // appended to the file in order; byteCount is their running total.
                  if (bufferInfo.size != 0) {
                     ByteBuffer outputBuffer = outputBuffers[outputIndex];
                     ((Buffer)outputBuffer).position(bufferInfo.offset);
                     ((Buffer)outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
                     int size = bufferInfo.size;
                     byte[] chunk = new byte[size];
                     outputBuffer.get(chunk);
                     byteCount += size;
                     stream.write(chunk);
                  }

                  decoder.releaseOutputBuffer(outputIndex, false);
                  if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                     outputDone = true;
                  }
               }
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
               outputBuffers = decoder.getOutputBuffers();
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
               decoder.getOutputFormat();
            }
         }

         audioInfo.byteCount = byteCount;
      } finally {
         stream.close();
         decoder.stop();
         decoder.release();
         extractor.release();
      }

      return audioInfo;
   }

   private static long frameTimeNs(int frameIndex) {
      // Multiplying by a long keeps the product from overflowing int; at 15 fps frame 1 gives
      // 66666666 ns.
      return frameIndex * 1000000000L / videoFrameRate;
   }

   /**
    * Returns the first encoder, in MediaCodecList order, that lists mimeType in any letter case,
    * or null when none does.
    */
   private static MediaCodecInfo findEncoder(String mimeType) {
      int codecCount = MediaCodecList.getCodecCount();

      for(int index = 0; index < codecCount; ++index) {
         MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(index);
         if (codecInfo.isEncoder()) {
            String[] supportedTypes = codecInfo.getSupportedTypes();

            for(int typeIndex = 0; typeIndex < supportedTypes.length; ++typeIndex) {
               if (supportedTypes[typeIndex].equalsIgnoreCase(mimeType)) {
                  return codecInfo;
               }
            }
         }
      }

      return null;
   }

   private MediaMuxer createMuxer() {
      try {
         return new MediaMuxer(this.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
      } catch (Throwable e) {
         // Failures, including IOException, are rethrown unchanged to runExport.
         throw rethrow(e);
      }
   }

   private void enableAudio() {
      this.enableAudio = true;
   }

   private void enableVideo() {
      this.enableVideo = true;
   }

   private void loadConfig(Context context) {
      this.context = context;
      // The array needs at least seven entries, since indexes 0 to 6 are read; the static settings
      // take effect for every later export.
      int[] params = TemplateSystemNative.getRecorderParams(context);
      videoTimeoutUs = params[0];
      videoBitRate = params[1];
      videoFrameRate = params[2];
      iFrameInterval = params[3];
      extraConfigA = params[4];
      extraConfigB = params[5];
      extraConfigC = params[6];
   }

   private void setRawResourceId(int rawResourceId) {
      this.rawResourceId = rawResourceId;
   }

   private void setSize(int width, int height) {
      this.width = width;
      this.height = height;
   }

   private void setConfig(int templateId, int targetWidth, int targetHeight, int animationType) {
      this.templateId = templateId;
      this.targetHeight = targetHeight;
      this.targetWidth = targetWidth;
      this.animationType = animationType;
   }

   /**
    * Returns true whenever it returns; failures arrive as exceptions thrown from this call, and
    * both audio and video are enabled on each call.
    */
   public boolean export(String sourcePath, int rawResourceId, Context context, int targetWidth, int targetHeight, int width, int height, int templateId, String outputPath, int animationType, boolean showWatermark) {
      this.sourcePath = sourcePath;
      this.outputPath = outputPath;
      this.showWatermark = showWatermark;
      this.setSize(width, height);
      this.loadConfig(context);
      this.setRawResourceId(rawResourceId);
      this.setConfig(templateId, targetWidth, targetHeight, animationType);
      this.enableAudio();
      this.enableVideo();
      // Blocks the caller until the export thread has finished.
      MediaExporter.ExportThread.exportOnThread(this);
      return true;
   }

   // Throws the given throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Runs one export and keeps any Throwable it raised so the waiting thread can rethrow it.
    */
   private static class ExportThread implements Runnable {
      private Throwable error;
      private MediaExporter exporter;

      private ExportThread(MediaExporter exporter) {
         this.exporter = exporter;
      }

      // Runs the export on a separate thread, waits for it and rethrows its failure.
      public static void exportOnThread(MediaExporter exporter) {
         try {
            MediaExporter.ExportThread task = new MediaExporter.ExportThread(exporter);
            Thread thread = new Thread(task, "codec test");
            thread.start();
            // join makes the export thread's write to error visible here once the thread has
            // ended.
            thread.join();
            Throwable error = task.error;
            if (error != null) {
               // The failure is thrown on the calling thread, after it was already logged in run.
               throw error;
            }
         } catch (Throwable e) {
            throw rethrow(e);
         }
      }

      @Override
      public void run() {
         try {
            this.exporter.runExport();
         } catch (Throwable e) {
            // Catching Throwable keeps the thread from dying silently with the error unrecorded.
            this.error = e;
            new ExceptionLogger().logException(e, "Unexpected Exception.");
         }
      }
   }

   /**
    * Filled by extractAudio with the chosen audio track's format details, fallback values and the
    * size of the decoded PCM file.
    */
   public static class AudioInfo {
      public int byteCount;
      public int channelCount;
      public long sampleRate;
      public long bitRate;
      public String mimeType;
      public String outputPath;
   }
}
