// Stand-in for the absent framework: what raster image formats this platform can read.
package com.zalberio.midev.raster.core;

import javax.imageio.ImageIO;

/**
 * Raster helpers.
 */
public final class RasterUtilities {

    private RasterUtilities() {
    }

    /**
     * Tells whether the raster image format with the given file extension cannot be read here,
     * that is, no image reader is installed for it.
     *
     * @param extension the file extension of the image, without the dot (for example "tif").
     * @return true if no reader handles the extension.
     */
    public static boolean isUnsupportedOnServer(String extension) {
        return extension == null || extension.isEmpty() || !ImageIO.getImageReadersBySuffix(extension).hasNext();
    }
}
