/*
 * Turns app files into shareable content URIs through the androidx FileProvider.
 */
package br.gov.norneto.provider;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class BNBFileProvider extends FileProvider  {

    public static Uri buildFileUri(final Context context, final File file) {

        String applicationPackageName = context.getApplicationContext().getPackageName();
        // FileProvider.getUriForFile throws IllegalArgumentException unless a provider with
        // exactly this authority is declared and its configured paths cover the file.
        String applicationFileProviderName = applicationPackageName + ".fileprovider";

        return FileProvider.getUriForFile(context,
                applicationFileProviderName, file);
    }
}
