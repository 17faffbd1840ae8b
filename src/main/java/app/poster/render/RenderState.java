/*
 * Lists the states a render can be in, from initialized to complete.
 */
package app.poster.render;

public enum RenderState {
    INITIALIZED,
    ISRUNNING,
    CANCELLED,
    COMPLETE,
    DETACHEDFROMWINDOW
}
