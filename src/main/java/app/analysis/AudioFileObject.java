/*
 * Subclasses MusicFileEntry without adding state or behaviour; it only forwards the file.
 */
package app.analysis;

import java.io.File;

/**
 * A song of the music library, under the name AudioFileEntry uses.
 */
public class AudioFileObject extends MusicFileEntry {

    public AudioFileObject(File file) {
        super(file);
    }
}
