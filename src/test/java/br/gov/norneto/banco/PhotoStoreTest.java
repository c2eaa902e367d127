/*
 * Checks that the photo list kept by PhotoStore survives across instances built on the same
 * application context. Each test changes one store, then builds fresh stores to read back what was
 * written to disk. It also checks that photo files in the images folder are moved or deleted along
 * with their list entries.
 */
package br.gov.norneto.banco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.gov.norneto.model.PhotoCapture;
import br.gov.norneto.util.FileStorage;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void addRenameAndRemoveKeepTheListFileAndThePhotoFiles() throws Exception {
        PhotoStore store = new PhotoStore(context);
        store.addPhoto("FotoRosto");
        store.addPhoto("FotoDocumento");
        // FotoRosto is added a second time here; the reloaded store below still holds only two
        // entries, so a repeated name does not add another entry.
        store.addPhoto("FotoRosto");
        File face = FileStorage.getExternalFile(context, "FotoRosto", "images");
        // The photo file is written only after the adds, so the rename has to move a file that
        // really exists on disk, not only rename the list entry.
        Files.write(face.toPath(), new byte[] {1, 2, 3});

        store.renamePhoto("FotoRosto", "FotoSelfie");

        File selfie = FileStorage.getExternalFile(context, "FotoSelfie", "images");
        assertFalse(face.exists());
        assertTrue(selfie.exists());
        // A fresh store reads the list from disk, which proves the rename was saved. FotoDocumento
        // ends up first and the renamed entry last, though FotoRosto was added first.
        PhotoStore reloaded = new PhotoStore(context);
        assertEquals(2, reloaded.getPhotos().size());
        assertEquals("FotoDocumento", ((PhotoCapture) reloaded.getPhotos().get(0)).getTipo());
        assertEquals("FotoSelfie", ((PhotoCapture) reloaded.getPhotos().get(1)).getTipo());

        reloaded.removePhotoByName("FotoSelfie");

        assertFalse(selfie.exists());
        assertNull(new PhotoStore(context).findPhoto("FotoSelfie"));
        assertEquals(1, new PhotoStore(context).getPhotos().size());
    }

    @Test
    public void clearPhotosDeletesTheListFile() {
        PhotoStore store = new PhotoStore(context);
        store.addPhoto("FotoRosto");
        store.clearPhotos();

        // fotosInfo.ser in the images folder is the list file; clearing must delete it rather than
        // leave an empty list behind.
        assertFalse(FileStorage.getExternalFile(context, "fotosInfo.ser", "images").exists());
        assertTrue(new PhotoStore(context).getPhotos().isEmpty());
    }
}
