/*
 * Places each album in a subfolder, named after the album, of the shared public Pictures directory
 * on external storage.
 */
package it.normelor.pod.movimientos.process.photos;

import android.os.Environment;

import java.io.File;

public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);
    }

}
