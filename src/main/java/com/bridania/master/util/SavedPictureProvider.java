package com.bridania.master.util;

import android.support.v4.content.FileProvider;

/**
 * The FileProvider of the pictures that ApplicationUtils.saveBitmapToStore saves (authority
 * {package}.provider). FileProvider serves one authority per declared class, so the camera's
 * photos ({package}.provider.camera) have FileProvider itself and these this subclass.
 */
public class SavedPictureProvider extends FileProvider {
}
