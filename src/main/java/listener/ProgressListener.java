/*
 * Callback reporting template build progress and whether to carry on.
 */
package listener;

/** Told how far a template build has come, and asked whether the build is still wanted. */
public interface ProgressListener {
    boolean isActive();

    void onProgress(int percent);
}
