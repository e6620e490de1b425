package com.peltevio.pointblank.model.interfaces;

/**
 * Cover image for a profile, given as one URL plus a vertical offset, both as strings.
 */
public interface ICoverPhoto {
    /**
     * @return string representing the default URL to use
     *         e.g. full size photo, photo with larges allowed size etc
     **/
    String getDefaultURL();

    /**
     * @return offset of the default photo
     **/
    String getYOffset();
}
