package com.bridania.master.camera.filters;

import java.io.File;

/**
 * A photo filter: an image file laid over the photo, with its name. The "no filter" entry has
 * no file.
 */
public class CameraFilter {
    public final CharSequence name;
    public final File url;

    public CameraFilter(CharSequence name, File url) {
        this.name = name;
        this.url = url;
    }
}
