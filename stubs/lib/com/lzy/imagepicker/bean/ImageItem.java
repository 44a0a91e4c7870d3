// Stand-in for the image picker library's ImageItem: the picked image's file path.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only path is kept; the library's ImageItem also carries name, size, dimensions, MIME type
     * and add time.
     */
    public String path;
}
