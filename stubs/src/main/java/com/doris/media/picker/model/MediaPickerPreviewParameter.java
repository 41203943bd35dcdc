// Stand-in for the doris media picker library, which Maven Central does not serve: what to preview
// (a video path or url and a title).
package com.doris.media.picker.model;

import java.io.Serializable;

public class MediaPickerPreviewParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String path;
    private String title;

    public MediaPickerPreviewParameter() {
    }

    public MediaPickerPreviewParameter path(String path) {
        this.path = path;
        return this;
    }

    public MediaPickerPreviewParameter title(String title) {
        this.title = title;
        return this;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }
}
