package android.support.v8.renderscript;

/** Stand-in for the RenderScript support library's Element: the pixel format, always 8-bit ARGB here. */
public class Element {
    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
