/*
 * Obtains one file for the calling screen and returns it through setResult: a camera photo, a
 * gallery image or PDF, a certificate, or a PDF document, chosen by tipoFoto. onCreate reads
 * nomeFoto, tipoFoto and a title from the launch extras, and onResume then starts the matching
 * picker or the camera, or shows a preview when an image named nomeFoto is already saved. Each
 * launch uses its own request code, and onActivityResult branches on that code to check the file
 * type, build the result extras and finish. Camera captures and copied files are written under the
 * "images" external folder as nomeFoto, and PhotoStore records the names that are confirmed or
 * copied.
 */
package br.gov.norneto.nelmobile;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.gov.norneto.banco.PhotoStore;
import br.gov.norneto.provider.BNBFileProvider;
import br.gov.norneto.util.BitmapUtil;
import br.gov.norneto.util.FileStorage;
import br.gov.norneto.view.MessageDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.List;

public class ExibeFotoActivity extends BaseActivity {
    /**
     * File name of the image under "images": the capture target, the copy target and the name
     * recorded in PhotoStore. The request-code 5 branch replaces it with "mAnexo" after copying.
     */
    String nomeFoto;
    /**
     * Chooses what onResume starts: 2 opens the gallery, 6 the certificate picker, 7 the document
     * picker, and any other value the camera or a preview.
     */
    Integer tipoFoto;
    ImageView imagemPreview;
    /**
     * Base context set in onCreate and passed to FileStorage; it is null until onCreate runs.
     */
    Context context;
    private PhotoStore bancoArquivos;
    /**
     * Cached PhotoStore list, filled once by loadArquivos.
     */
    private List arquivos;

    /**
     * Request codes for the gallery and certificate pickers; the camera and document launches use
     * the literals 4 and 7 instead.
     */
    final static int PICK_PHOTO_CODE = 100;
    final static int ANEXAR_DOCUMENTO_CODE = 200;//Anexar certificado

    /**
     * Captures at once when the permission is already held. Otherwise it only asks for it, and
     * onRequestPermissionsGranted starts the capture when CAMERA_BATER_FOTO_REQUEST is granted.
     */
    public void takePhoto() {
        if (isCameraPermissionGranted())
            launchCameraCapture(nomeFoto);
        else{
            requestCameraPermissionToTakePhoto();
        }
    }

    public void loadArquivos(){
        // Loads only on the first call; a later call keeps the old list even after addPhoto adds a
        // name.
        if ( this.arquivos == null )
            this.arquivos = this.getBancoArquivos().loadPhotos();
    }
    public void pickImageFromGallery() {
        try {
            // S_V2 is API 32, so this branch covers API 33 and above, where the system photo
            // picker is available.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                final Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO_CODE);
            } else {//Use this old version to Android under level 33
                final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Selecione o Documento"), PICK_PHOTO_CODE);
            }

        } catch (Exception ex) {
            // When no picker can be started, a dialog is shown and the activity stays open.
            new MessageDialog(this, getString(StringIds.filePickerError));
        }
    }

    public boolean hasSavedImage(String nome){
        // True as soon as the file exists, even if it is empty, such as one that copySelectedFile
        // created but could not fill.
        File file = FileStorage.getExternalFile(this.context, nome, "images");

        return file.exists();
    }

    @Override
    protected void afterNoPermissionGranted(int requestCode) {
        // Only a denial of the camera for a photo shows a message. Other codes are ignored.
        switch (requestCode) {
            case CAMERA_BATER_FOTO_REQUEST:
                Toast.makeText(this, getString(StringIds.cameraPermissionDenied),
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    public void anexarCertificado(){
        try {
            final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Any MIME type is offered because the result handler filters by extension and accepts
            // only cer or pem.
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "Selecione o seu certificado digital (eCNPJ)"), ANEXAR_DOCUMENTO_CODE);
        } catch (Exception ex) {
            new MessageDialog(this, getString(StringIds.filePickerError));
        }
    }

    public void anexarDocumento(){
        try {
                final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                // Request code 7 is handled by the last branch of onActivityResult, which accepts
                // only PDFs.
                startActivityForResult(Intent.createChooser(intent, "Selecione o documento solicitado"), 7);
        } catch (Exception ex) {
            new MessageDialog(this, getString(StringIds.filePickerError));
            Log.e("ExibeFotoActivity", "Erro ao anexar o documento selecionado. Mensagem retornada: " + ex.getMessage());
        }
    }

    public String bitMapToString(Bitmap bitmap, int qualTamanho){

        ByteArrayOutputStream outputStreamBase64 = new ByteArrayOutputStream();
        // qualTamanho is the JPEG quality from 0 to 100; callers here pass 90.
        bitmap.compress(Bitmap.CompressFormat.JPEG,qualTamanho, outputStreamBase64);

        // NO_WRAP yields one line with no line breaks, so the text can go straight into an extra.
        return Base64.encodeToString(outputStreamBase64.toByteArray(), Base64.NO_WRAP);

    }

    /**
     * Returns the provider's DISPLAY_NAME for a content URI. If the scheme is not "content", the
     * query finds no row, or the name is null, it falls back to the last path segment; for
     * example, a path "/docs/a.pem" gives "a.pem".
     */
    private String getDisplayName(Uri uri) {
        String result = null;

        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);

            if (cursor != null) {
                try{
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                }finally{
                    // The cursor is closed even if reading the column throws.
                    cursor.close();
                }
            }
        }
        if (result == null){
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1){
                result = result.substring(cut+1);
            }
        }
        return result;
    }

    private void copyFileDescriptor(FileDescriptor source, File target) throws  IOException {
        // A null or invalid descriptor returns without writing, so the target keeps whatever it
        // held before.
        if ( source == null || !source.valid()){
            return;
        }
        try (FileChannel sourceCh = new FileInputStream(source).getChannel()){
            // Opening a FileOutputStream truncates the target, so any earlier content under this
            // name is replaced.
            FileChannel targetCh = new FileOutputStream(target).getChannel();
            if (targetCh != null && sourceCh != null) {

                try {
                    // Copies from position 0 for the whole size of the source, as reported when
                    // the copy starts.
                    targetCh.transferFrom(sourceCh, 0, sourceCh.size());

                } finally {
                    if (targetCh != null) targetCh.close();

                }
            }
            if (targetCh != null) targetCh.close();
        }
    }

    private void showPreview(Uri uriPreview){
        Bitmap b = BitmapUtil.decodeScaledBitmap(uriPreview,this.imagemPreview.getWidth(),this.imagemPreview.getHeight(), true);
        this.imagemPreview.setImageBitmap(b);
    }

    private PhotoStore getBancoArquivos() {
        if (this.bancoArquivos == null)
            this.bancoArquivos = new PhotoStore(this);
        return this.bancoArquivos;
    }

    private boolean copySelectedFile( Intent dataIntent){
        // The target is always named nomeFoto in "images", so each selection overwrites the
        // previous copy. The file is created empty first, and it stays empty if the source cannot
        // be opened. Returns whether the copy was made.
        File file = FileStorage.getExternalFile(this.context, nomeFoto, "images");
        BNBFileProvider.buildFileUri(this, file);
        try{
            if (!file.exists())
                file.createNewFile();
            ParcelFileDescriptor descriptor = null;
            Uri uri = dataIntent.getData();
            try{
                // Opens read-only; if the provider cannot open the URI, the method returns false
                // and the empty target remains.
                descriptor = getContentResolver().openFileDescriptor(uri,"r");
            } catch ( FileNotFoundException ex){
                ex.printStackTrace();
                Log.e(getClass().toString(),"File not found.");
                return false;
            }
            try {
                copyFileDescriptor( descriptor.getFileDescriptor(), file );
            } finally {
                // The descriptor is released even when the copy throws.
                descriptor.close();
            }
            return true;
        }catch(FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex ) {
            ex.printStackTrace();
        } catch (Exception ex ) {
            ex.printStackTrace();
        }
        // Any other failure also reports false; the caller decides whether to go on.
        return false;
    }


    private void launchCameraCapture(String nome) {
        try {
            // The target comes from the nomeFoto field, so the camera writes over any saved image
            // with that name.
            File file = FileStorage.getExternalFile(this.context, nomeFoto,"images");
            if (null == file)
                return;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE_SECURE);

            // The camera app needs write access to the FileProvider URI in order to store the
            // photo there.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, BNBFileProvider.buildFileUri(this,file));
            // Request code 4 is handled first in onActivityResult.
            startActivityForResult(intent, 4);
        }catch(Exception ex){
            new MessageDialog(this, getString(StringIds.cameraError));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // A cancelled capture finishes only if there is still no saved image. After a successful
        // capture the activity stays open, and onResume then finds the file and shows the preview
        // for confirmation.
        if ( requestCode == 4 ){
            if ( resultCode == RESULT_CANCELED && !this.hasSavedImage(this.nomeFoto)){
                this.finish();
            }
        } else if (requestCode == 5) {
            // Copies the picked image under the current nomeFoto, then returns the image itself as
            // Base64 JPEG (quality 90) in "anexoFotoBase64". On an IOException the activity stays
            // open with no result.
            if (resultCode != RESULT_OK) {
                if (resultCode == RESULT_CANCELED)
                    this.finish();
            } else {
                try{
                    this.copySelectedFile(data);
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                    // Set after copySelectedFile has run, so the copy was written under the
                    // previous name.
                    this.nomeFoto = "mAnexo";
                    this.bitMapToString(bitmap, 90);

                    Intent i = new Intent();
                    i.putExtra("anexoFotoBase64", this.bitMapToString(bitmap, 90));
                    setResult(RESULT_OK, i);
                    finish();
                }catch(IOException ex) {
                    ex.printStackTrace();
                }
            }
        } else if (requestCode == PICK_PHOTO_CODE ){
            // Any result other than OK or cancelled returns here without finishing.
            if (resultCode != RESULT_OK) {
                if (resultCode == RESULT_CANCELED)
                    this.finish();
                return;
            }
            Uri uri = data.getData();
            String pathToFile = uri.getPath();
            String filename = pathToFile.substring( pathToFile.lastIndexOf("/")+1 );
            String mime = this.getContentResolver().getType(uri);
            // The extension comes from the MIME type first, then from the text after the path's
            // last dot, lowercased. For example, an unknown type with a path ending "scan.JPG"
            // gives "jpg"; a path with no dot gives "".
            String extensao = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);

            if ( extensao == null )
                extensao = uri.getPath() != null && uri.getPath().contains(".") ? uri.getPath().substring(uri.getPath().lastIndexOf(".") + 1).toLowerCase() : "";

            try{

                // Reads the whole PDF into memory, but the result carries the URI under
                // "anexoFotoBase64" and the extension under "nomeFoto".
                if( extensao.equals("pdf")){

                    InputStream inputStream = this.getContentResolver().openInputStream(uri);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int length;
                    while((length = inputStream.read(buffer)) !=-1){
                        baos.write(buffer, 0, length);
                    }
                    String base64Data = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                    Intent i = new Intent();
                    i.putExtra("anexoFotoBase64", uri);
                    i.putExtra("nomeFoto", extensao);
                    setResult(RESULT_OK, i);
                    finish();
                }else if (extensao.equals("png") || extensao.equals("jpg") || extensao.equals("jpeg")){
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                    String anexoImagemBase64 = this.bitMapToString(bitmap, 90);

                    Intent i = new Intent();
                    i.putExtra("anexoFotoBase64", uri);
                    i.putExtra("nomeFoto", extensao);
                    setResult(RESULT_OK, i);
                    finish();
                }else {
                    // Any other type leaves the activity open, and onResume then opens the gallery
                    // again.
                    Toast.makeText(this, getString(StringIds.invalidFileType), Toast.LENGTH_LONG).show();
                }
            }catch(IOException ex) {
                ex.printStackTrace();
            }

        } else if (requestCode == ANEXAR_DOCUMENTO_CODE) {
            if (resultCode != RESULT_OK) {
                if (resultCode == RESULT_CANCELED) {
                    this.finish();
                }
            }else{
                Uri uri = data.getData();
                String mime = this.getContentResolver().getType(uri);
                // Unlike the gallery branch, this uses only the MIME type; there is no fallback to
                // the path, so an unmapped type is rejected.
                String extensao = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
                String nomeArquivo = getDisplayName(uri);

                // The caller receives the URI, the extension and the display name.
                if("cer".equals(extensao) || "pem".equals(extensao)) {
                    Intent i = new Intent();
                    i.putExtra("anexoCertificado", uri);
                    i.putExtra("extensao", extensao);
                    i.putExtra("nomeArquivo", nomeArquivo);
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    Toast.makeText(this, getString(StringIds.invalidFileType), Toast.LENGTH_LONG).show();
                }
            }

        }else if (requestCode == 7) {
            if (resultCode != RESULT_OK) {
                if (resultCode == RESULT_CANCELED) {
                    this.finish();
                }
            }else{
                Uri uri = data.getData();
                String mime = this.getContentResolver().getType(uri);
                String extensao = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
                String nomeArquivo = getDisplayName(uri);
                // Only a MIME type that maps to "pdf" is accepted; any other type shows a message
                // and, on resume, the picker opens again.
                if ("pdf".equals(extensao)) {
                    //Chama o metodo copia,  passando o data intent como parâmetro
                    //Registra o arquivo copiado pelo nomeFoto no banco, se a cópia foi feita.
                    if (this.copySelectedFile(data))
                        this.getBancoArquivos().addPhoto(this.nomeFoto);
                    // The result is sent whether or not the copy succeeded; only the PhotoStore
                    // entry depends on it.
                    Intent i = new Intent();
                    i.putExtra("documentoAnexado",uri);
                    i.putExtra("extensao", extensao);
                    i.putExtra("nomeArquivo", nomeArquivo);
                    setResult(RESULT_OK, i);
                    finish();
                }else{
                    Toast.makeText(this, getString(StringIds.invalidDocumentType), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public void onBtnBaterFotoClick(View v){
        this.takePhoto();
    }

    public void onBtnConfirmarFotoClick( View v ){
        // The name is recorded before the result is built, so it is stored even if building the
        // intent fails.
        this.getBancoArquivos().addPhoto(nomeFoto);
        try {
            Intent i = new Intent();
            i.putExtra("nomeFoto", nomeFoto);
            i.putExtra("anexoFotoBase64", "b");
            setResult(RESULT_OK, i);
        }catch(Exception ex){
            Log.e("ExibeFotoActivity","Erro ao confirmar o envio. Mensagem retornada: " + ex.getMessage());
        }

        // Runs even when building the result threw, and in that case no result is set.
        this.finish();
    }

    public void onBtnVoltarClick( View v ){
        // Finishes without setResult, so the caller receives RESULT_CANCELED.
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.exibeFoto);
        this.imagemPreview = findViewById(ViewIds.imagemPreview);
        TextView labelTitulo = findViewById(ViewIds.labelTitulo);

        // With no extras, the fixed values "nomeTeste", 0 and "tituloTeste" are used. When extras
        // exist but lack "tipoFoto", getInt gives 0, which also selects the camera path.
        Bundle bundleIntent = getIntent().getExtras();
        if ( null != bundleIntent ) {
            this.nomeFoto = bundleIntent.getString("nomeFoto");
            this.tipoFoto = bundleIntent.getInt("tipoFoto");
            labelTitulo.setText(bundleIntent.getString("titulo"));
        }else{
            this.nomeFoto = "nomeTeste";
            this.tipoFoto = 0;
            labelTitulo.setText("tituloTeste");
        }

        // Must be set before loadArquivos and onResume, which pass it to FileStorage.
        this.context = getBaseContext();

        this.loadArquivos();
    }

    @Override
    protected void onRequestPermissionsGranted(int requestCode) {
        switch(requestCode){
            // Once the permission requested for a photo is granted, the capture that was blocked
            // is launched.
            case CAMERA_BATER_FOTO_REQUEST:
                this.launchCameraCapture(this.nomeFoto);
                break;
        }
    }

    @Override
    protected void onResume() {
        // This runs after every return from a launched activity, right after onActivityResult. So
        // a picker mode relaunches its picker each time the activity resumes unfinished, and
        // camera mode shows the preview once the file exists.
        super.onResume();

        if ( tipoFoto == 2 ) {
            this.pickImageFromGallery();
        } else if (tipoFoto == 6 ) {
            this.anexarCertificado();
        } else if (tipoFoto == 7 ) {
            this.anexarDocumento();
        }else {
            // The preview reads the file URI of the saved image, decoded at the size of
            // imagemPreview.
            if (this.hasSavedImage(nomeFoto))
                this.showPreview(Uri.fromFile( FileStorage.getExternalFile( this.context, this.nomeFoto, "images")));
            else {
                this.takePhoto();
            }
        }
    }

}
