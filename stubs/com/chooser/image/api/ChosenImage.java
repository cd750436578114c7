/*
 * Part of a small working replacement for an image chooser library that no registry serves.
 */
package com.chooser.image.api;

public class ChosenImage {
    private final String filePath;

    ChosenImage(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
