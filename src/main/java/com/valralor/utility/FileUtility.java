/*
 * Returns the app's cache directory, or a named subdirectory inside it that is created on first
 * request, using the context held by App.
 */
package com.valralor.utility;

import android.content.Context;

import com.valralor.application.App;

import java.io.File;

public class FileUtility {

    public static File cacheDirectory(String subDirectory) {
        Context context = App.getContext();
        File subDir = new File(context.getCacheDir(), subDirectory);
        if (!subDir.exists()) {
            subDir.mkdir();
        }
        return subDir;
    }

    public static File cacheDirectory() {
        return App.getContext().getCacheDir();
    }
    
}
