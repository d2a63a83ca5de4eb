/*
 * Subclasses return the File directory for a given album name.
 */
package it.normelor.pod.movimientos.process.photos;

import java.io.File;

public abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
