/*
 * Part of a small working replacement for an image chooser library that no registry serves.
 */
package com.chooser.image.api;

public interface ImageChooserListener {

    void onImageChosen(ChosenImage image);

    void onError();
}
