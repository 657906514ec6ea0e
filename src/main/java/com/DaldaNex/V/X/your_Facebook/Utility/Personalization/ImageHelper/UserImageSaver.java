package com.DaldaNex.V.X.your_Facebook.Utility.Personalization.ImageHelper;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Keeps a copy of an account's picture (or cover) in the app's files, as MiniImageDir/<name>.jpeg
 * (where the simple UI's menu avatar looks for it),
 * fetched on a background thread.
 */
public class UserImageSaver {

    private final Context context;

    public UserImageSaver(Context context) {
        this.context = context.getApplicationContext();
    }

    public void save(final String name, final String imageUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveNow(name, imageUrl);
            }
        }).start();
    }

    /** The file the picture of the name is kept in. */
    public File getFile(String name) {
        File dir = context.getDir("MiniImageDir", Context.MODE_PRIVATE);
        return new File(dir, name + ".jpeg");
    }

    private void saveNow(String name, String imageUrl) {
        File target = getFile(name);
        File partial = new File(target.getPath() + ".part");
        try (InputStream in = new URL(imageUrl).openStream(); OutputStream out = new FileOutputStream(partial)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            partial.delete();
            return;
        }
        partial.renameTo(target);
    }
}
