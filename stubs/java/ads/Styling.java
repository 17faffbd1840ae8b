package ads;

/** STAND-IN (ad service): how a native ad would be styled. */
public class Styling {
    /** Colours and fonts for a native ad. */
    public static class StyleOptions {
        public int primaryColor;
        public int textColor;
        public int accentColor;
        public int highlightColor;
        public String titleFontName;
        public String bodyFontName;
    }
}
