package com.google.android.gms.internal.measurement;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/** The app's own file and thread helpers that were merged under this name. */
public final class n3_2 {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private n3_2() {
    }

    /** Posts the runnable to the main thread. */
    public static void X(Runnable runnable) {
        MAIN.post(runnable);
    }

    /** The file exists. */
    public static boolean s(String path) {
        return new File(path).exists();
    }

    /** The file name exists in the directory. */
    public static boolean t(String directory, String name) {
        return new File(directory, name).exists();
    }

    /** Moves (renames) a file. */
    public static void L(String from, String to) {
        new File(from).renameTo(new File(to));
    }

    /** Base64 of the bytes [offset, offset + length) of the file; length 0 = the whole file; "" past its end, null on error. */
    public static String v(int offset, int length, String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long size = file.length();
            if (offset >= size) {
                return "";
            }
            int count = (int) (length == 0 ? size - offset : Math.min(length, size - offset));
            byte[] data = new byte[count];
            file.seek(offset);
            file.readFully(data);
            return Base64.encodeToString(data, Base64.DEFAULT);
        } catch (IOException e) {
            return null;
        }
    }

    /** Decodes the Base64 text and writes (or appends) it to the file. */
    public static void Y(String base64, String path, boolean append) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path, append)) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
        }
    }

    /** Usable free space of the directory in MB. */
    public static int x(String directory) {
        return (int) (new File(directory).getUsableSpace() / (1024 * 1024));
    }
}
