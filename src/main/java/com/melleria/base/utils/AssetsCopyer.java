/*
 * Reads text from assets or local files, and copies the files of an assets directory to a local
 * directory.
 */
package com.melleria.base.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.melleria.sdk.log.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsCopyer {

    /**
     * Returns null when the file does not exist.
     */
    public static String loadData(String dir, String fileName) throws IOException {
        File file = new File(dir, fileName);
        if (!file.exists()) {
            return null;
        }
        return FileUtil.readTxt(new FileInputStream(file));
    }

    /**
     * Returns null when the asset cannot be read.
     */
    public static String readFromAssets(Context context, String path) {
        try {
            return FileUtil.readTxt(context.getAssets().open(path));
        } catch (IOException e) {
            MLog.d("assets 中没有 " + path);
            return null;
        }
    }

    /**
     * Copies each file of the assets directory into destDir, overwriting files of the same name.
     */
    public static void releaseAssets(Context context, String assetsDir, String destDir) throws IOException {
        AssetManager assets = context.getAssets();
        String[] names = assets.list(assetsDir);
        if (names == null || names.length == 0) {
            return;
        }
        new File(destDir).mkdirs();
        byte[] buffer = new byte[8192];
        for (String name : names) {
            try (InputStream in = assets.open(assetsDir + "/" + name);
                 OutputStream out = new FileOutputStream(new File(destDir, name))) {
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
        }
    }
}
