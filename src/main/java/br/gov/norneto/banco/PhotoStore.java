/*
 * Keeps a list of PhotoCapture entries cached in memory and saved whole to "fotosInfo.ser" in the
 * "images" external folder, where each entry's tipo is also the file name of its image in that
 * folder. getPhotos loads the list once, and later calls reuse it. Each change edits that cached
 * list and then rewrites the whole file through savePhotos.
 */
package br.gov.norneto.banco;

import android.content.Context;

import br.gov.norneto.model.PhotoCapture;
import br.gov.norneto.util.FileStorage;

import com.ca.android.app.CAMDOFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoStore {

	private List photos;
	private Context context;
	
	public PhotoStore(Context context) {
		super();
		this.context = context;
	}

	/**
	 * A null tipo is ignored. At most one entry is removed: the first in list order that is
	 * untyped or has the same tipo. The break right after remove stops the iterator before it sees
	 * the changed list. No image file is deleted here.
	 */
	public void addPhoto(String tipo){
		if(tipo==null) return;
		List photos = getPhotos();
		for (Iterator iterator = photos.iterator(); iterator.hasNext();) {
			PhotoCapture photo = (PhotoCapture) iterator.next();
			if(photo.getTipo()==null){
				photos.remove(photo);
				break;
			} else if(photo.getTipo().equals(tipo)){
				photos.remove(photo);
				break;
			}
		}
		photos.add(new PhotoCapture(tipo));
		savePhotos(photos);
	}
	
	/**
	 * The image file is renamed only when it exists, but the entry is retitled either way before
	 * the list is saved.
	 */
	public void renamePhoto(String oldName, String newName){
		PhotoCapture photo = findPhoto(oldName);
		File photo2Rename = FileStorage.getExternalFile(context, oldName, "images");
		File newFile = FileStorage.getExternalFile(context, newName, "images");
		if (photo2Rename.exists()) {
			photo2Rename.renameTo(newFile);
		}
		photo.setTipo(newName);
		savePhotos(getPhotos());
	}
	
	public void clearPhotos(){
		List photos = getPhotos();
		// Walks backwards because removePhoto shrinks this same list, so index i stays valid.
		for(int i=photos.size()-1;i>=0;i--){
			removePhoto((PhotoCapture) photos.get(i));	
		}
		// Dropping the cache and then the index file makes the next getPhotos start from an empty
		// list.
		setPhotos(null);
		File fotoInfo = FileStorage.getExternalFile(context, "fotosInfo.ser", "images");
		if (fotoInfo.exists()) {
			CAMDOFileUtils.fileDelete(fotoInfo);
		}
	}

	public void removePhotoByName(String tipo){
		PhotoCapture photo = findPhoto(tipo);
		if(photo!=null) removePhoto(photo);
	}
	
	public void removePhoto(PhotoCapture photo) {
		getPhotos().remove(photo);
		deletePhotoFile(photo);
		savePhotos(getPhotos());
	}

	private void deletePhotoFile(PhotoCapture photo) {
		String fileName = photo.getTipo();
		File photo2Delete = FileStorage.getExternalFile(context, fileName, "images");
		if (photo2Delete.exists()) {
			CAMDOFileUtils.fileDelete(photo2Delete);
		}
	}
	
    public List getPhotos() {
        if (this.photos == null) {
            this.photos = loadPhotos();
        }
        return this.photos;
    }

    public void setPhotos(List photos) {
        this.photos = photos;
    }
	
	private void savePhotos(List photos){
		FileStorage.writeList(photos, FileStorage.getExternalFile(context, "fotosInfo.ser", "images"));
	}
	
	/**
	 * Returns the cached list untouched when one is already held; otherwise falls back to an empty
	 * list when the file is missing or reads as null.
	 */
	public List loadPhotos(){
		if(this.photos==null){
			this.photos = new ArrayList();
			File fotoInfo = FileStorage.getExternalFile(context, "fotosInfo.ser", "images");
			if (fotoInfo.exists()) {
				Object object = FileStorage.readObjectFromFile(fotoInfo);
				if(object!=null) this.photos = (List)object;
			}	
		}
		return photos;
	}
	
	public PhotoCapture findPhoto(String tipo){
		List photos = getPhotos();
		for (int i = 0, size = photos.size(); i < size; i++) {
			PhotoCapture photo = (PhotoCapture) photos.get(i);
			if(photo.getTipo().equals(tipo)){
				return photo;
			}
		}
		return null;
	}
}
