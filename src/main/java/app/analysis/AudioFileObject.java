package app.analysis;

import com.pelvorix.fs.WrappedFileEntry;

import java.io.File;

/**
 * A song of the music library.
 */
public class AudioFileObject extends WrappedFileEntry {

    public AudioFileObject(File file) {
        super(file);
    }

    @Override
    protected String getPrefix() {
        return "music://";
    }
}
