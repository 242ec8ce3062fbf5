// Stand-in for androidx.percentlayout's PercentLayoutHelper (androidx.percentlayout is not served here): only
// the PercentLayoutInfo a PercentFrameLayout child carries. A percent is a fraction of the parent's size
// (0.5 is half); a negative one is unset.
package androidx.percentlayout.widget;

public class PercentLayoutHelper {
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
    }
}
