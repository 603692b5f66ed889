package io.anyline2.legacy.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Copies the SDK's packaged assets and asset directories in the app's files.
 */
public class AssetUtil {

    /**
     * Copies each asset folder, with all it holds, to the same path under the files directory.
     * Folders that the app does not ship are skipped.
     */
    public static void copyAllAssetFiles(Context context, String... folders) throws IOException {
        for (String folder : folders) {
            copyAssetFolder(context, folder, new File(context.getFilesDir(), folder));
        }
    }

    private static void copyAssetFolder(Context context, String assetPath, File target) throws IOException {
        String[] children = context.getAssets().list(assetPath);
        if (children == null || children.length == 0) {
            return;
        }
        target.mkdirs();
        for (String child : children) {
            String childPath = assetPath + "/" + child;
            String[] grandChildren = context.getAssets().list(childPath);
            if (grandChildren != null && grandChildren.length > 0) {
                copyAssetFolder(context, childPath, new File(target, child));
            } else {
                copyAssetFileWithoutPath(context, childPath, target, true);
            }
        }
    }

    /**
     * Copies one asset into the directory under its file name alone. An existing file is kept
     * unless overwrite is set.
     */
    public static void copyAssetFileWithoutPath(Context context, String assetPath, File directory, boolean overwrite) throws IOException {
        File target = new File(directory, new File(assetPath).getName());
        if (target.exists() && !overwrite) {
            return;
        }
        directory.mkdirs();
        try (InputStream in = context.getAssets().open(assetPath); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    public static void copyDirectory(File source, File target) throws IOException {
        if (source.isDirectory()) {
            target.mkdirs();
            String[] children = source.list();
            if (children != null) {
                for (String child : children) {
                    copyDirectory(new File(source, child), new File(target, child));
                }
            }
        } else {
            Files.copy(source.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public static boolean deleteDirectory(File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        return directory.delete();
    }
}
