package app.filter;

/** Settings of an image filter, set by ProgressEffects. */
public abstract class FilterOptions {
}
