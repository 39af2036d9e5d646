// Stand-in for the absent framework: a point symbol that is an image file.
package com.zalberio.midev.style;

/**
 * A symbol drawn from an image, at a given size or at the image's own size.
 */
public interface IBitmapSymbol extends ISymbol {

    /** Special sizes of a bitmap symbol. */
    public enum Length {
        /** The image's own width and height in pixels. */
        NATIVE
    }
}
