/*
 * Category rule that claims file entities whose stored extension is exactly ".apk" and tags them
 * with category 6.
 */
package app.analysis;

import java.util.HashSet;

public class ApkRule extends CategoryRule {
    private final HashSet<String> extensions = new HashSet<>();

    public ApkRule() {
        super(6, "apk");
        extensions.add(".apk");
    }

    @Override
    protected boolean matches(FileEntity fileEntity) {
        if (fileEntity == null) {
            return false;
        }

        String extension = fileEntity.getExtension();
        if (extension == null) {
            return false;
        }

        // The lookup is exact, so the extension must carry its leading dot; entities built by
        // FileEntity.create already hold it lowercased.
        if (!extensions.contains(extension)) {
            return false;
        }

        fileEntity.setCategory(6);
        return true;
    }
}
