/*
 * Resolves a file from a directory name and a file name, either in an app-private directory or in
 * a folder under the public Pictures directory, and reads or writes a bitmap there. The setters
 * return the instance so callers chain them before loadBitmap or saveBitmap. Errors are printed
 * and never thrown.
 */
package apps.one.learn.draw.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {
    private Context context;
    private String directoryName = "images";
    private String fileName = "image.png";
    private boolean useExternal;

    public ImageSaver(Context context) {
        this.context = context;
    }

    /**
     * Creates the directory if it is missing; when that fails it only logs and still returns the
     * file, so the later stream open fails and is caught.
     */
    private File resolveFile() {
        File file;
        if (useExternal) {
            file = getPicturesFile(directoryName);
        } else {
            file = context.getDir(directoryName, Context.MODE_PRIVATE);
        }

        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e("ImageSaver", "Error creating directory " + file);
            }
        }

        return new File(file, fileName);
    }

    private File getPicturesFile(String albumName) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
        return file;
    }

    /**
     * Returns null when the file cannot be opened or BitmapFactory cannot decode it.
     */
    public Bitmap loadBitmap() {
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(resolveFile());
            return BitmapFactory.decodeStream(fis);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Writes a lossless PNG, for which the quality value is ignored. The stream is opened first,
     * so a null image still leaves an empty file, which later loads as null.
     */
    public void saveBitmap(Bitmap image) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(resolveFile());
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public ImageSaver setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
        return this;
    }

    public ImageSaver setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ImageSaver setExternal(boolean useExternal) {
        this.useExternal = useExternal;
        return this;
    }
}
