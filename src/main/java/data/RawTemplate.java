/*
 * A serializable template type for saved object files; its fixed serialVersionUID keeps files
 * written earlier readable.
 */
package data;

import java.io.Serializable;

/** A template saved as a serialized object file (read by TemplateListAdapter). */
public class RawTemplate implements Serializable {
    private static final long serialVersionUID = 1L;
}
