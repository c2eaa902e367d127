package br.gov.norneto.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Files of the app: photos and lists in its external files folder, small secrets in private
 * internal folders (Context.getDir), and PDFs in Downloads.
 */
public abstract class FileStorage {

    private static final String TAG = "FileStorage";

    /**
     * The file name in the app's external folder dir, which is created if missing.
     */
    public static File getExternalFile(Context context, String name, String dir) {
        return new File(context.getExternalFilesDir(dir), name);
    }

    public static void writeList(List list, File file) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(list);
        } catch (IOException e) {
            Log.e(TAG, "Erro ao gravar " + file, e);
        }
    }

    /**
     * The object serialized in the file, or null when it can't be read.
     */
    public static Object readObjectFromFile(File file) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "Erro ao ler " + file, e);
            return null;
        }
    }

    public static void writeInternalString(Context context, String value, String fileName, String dir) {
        try {
            Files.write(new File(context.getDir(dir, Context.MODE_PRIVATE), fileName).toPath(),
                    value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "Erro ao gravar " + fileName, e);
        }
    }

    /**
     * The file's text, or null when it doesn't exist or can't be read.
     */
    public static String readInternalString(Context context, String fileName, String dir) {
        File file = new File(context.getDir(dir, Context.MODE_PRIVATE), fileName);
        if (!file.exists()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "Erro ao ler " + fileName, e);
            return null;
        }
    }

    public static void deleteInternalFile(Context context, String fileName, String dir) {
        new File(context.getDir(dir, Context.MODE_PRIVATE), fileName).delete();
    }

    /**
     * Saves the Base64 PDF to Downloads through MediaStore (Android 10) and opens the share
     * chooser for it.
     */
    public static void savePdfAndShare(Activity activity, String base64, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
        Uri uri = activity.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            Log.e(TAG, "Erro ao criar " + name);
            return;
        }
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
        } catch (IOException e) {
            Log.e(TAG, "Erro ao gravar " + name, e);
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("application/pdf");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(share, name));
    }
}
