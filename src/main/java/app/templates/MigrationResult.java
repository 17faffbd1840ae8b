/*
 * Immutable value: all four fields are final, set once in the constructor, and read directly.
 */
package app.templates;

/** The outcome of moving one stored file at start-up: its path, whether it moved, why, and its kind. */
public class MigrationResult {
    public final String path;
    public final boolean success;
    public final String message;
    public final String type;

    public MigrationResult(String path, boolean success, String message, String type) {
        this.path = path;
        this.success = success;
        this.message = message;
        this.type = type;
    }
}
