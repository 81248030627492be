/*
 * Accepts only entities whose extension is exactly ".eslock" (a case-sensitive set lookup), then
 * stamps them with fixed type flags and category 7, the id passed to the superclass.
 */
package app.analysis;

import java.util.HashSet;

public class EncryptedFileFilter extends CategoryRule {
    private final HashSet<String> lockFileNames = new HashSet<>();
    public EncryptedFileFilter() {
        super(7, "encrypt");
        lockFileNames.add(".eslock");
    }


    @Override
    protected boolean accept(FileEntity file) {
        if (file == null) {
            return false;
        }
        String ext = file.getExtension();
        if (ext == null) {
            return false;
        }
        // A null or any other extension rejects the entity without changing it.
        if (!lockFileNames.contains(ext)) {
            return false;
        }
        file.setTypeFlags(589840);
        file.setCategory(7);
        return true;
    }

}
