package tabs;

/** STAND-IN (tab-strip library, not served): told when a tab of a MaterialTabHost is tapped. */
public interface TabListener {
    void onTabSelected(TabItem tab);

    void onTabReselected(TabItem tab);

    void onTabUnselected(TabItem tab);
}
