package app.analysis;

import com.pelvorix.fs.WrappedFileEntry;

import java.io.File;

/**
 * A song of the music library.
 */
public class MusicFileEntry extends WrappedFileEntry {

    public MusicFileEntry(File file) {
        super(file);
    }

    @Override
    protected String getPrefix() {
        return "music://";
    }
}
