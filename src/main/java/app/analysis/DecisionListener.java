/*
 * Defines the callback a task uses to put a question to the user, and the decision objects that
 * carry the question and its answer. Each subclass fixes its type in its constructor. Where it
 * overrides setArgs, it turns the raw argument array into typed fields. The listener reads those
 * fields, writes state or a password, and hands the object back through the task. Answers are
 * plain int constants per subclass, so the same number means different things in different types.
 */
package app.analysis;

import android.net.Uri;

import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemManager;

/**
 * Asked by a task, through Task.requestDecision, to settle a question such as a name conflict or
 * a password. The listener fills the decision and calls task.dispatchEvent(5, decision) when the
 * answer is in; until then the task waits.
 */
public interface DecisionListener {

    /**
     * The answer need not be given inside this call. The listener may return at once and dispatch
     * the filled decision once the user replies.
     */
    void onDecision(Task task, Decision decision);

    /**
     * One question and its answer. A task keeps one per class, so a decision answered with
     * applyToAll is reused without asking again.
     */
    class Decision {
        /** Kind of question, read by the listener to pick a dialog; 0 for a plain question. */
        public int type;
        /** The answer; its meaning depends on the type (see the subclasses). */
        public int state;
        /** Apply this answer to later questions of the same kind. */
        public boolean applyToAll = false;
        /** Set once the listener has answered. */
        public boolean decided = false;
        /** Values the question is about, e.g. the conflicting files. */
        public Object[] args;
        /** Password answer for encrypted files; null means none was given. */
        public String password;
        /** Key hint stored with the password, if any. */
        public String keyInfo;

        /**
         * A bare Decision keeps type 0, the plain question.
         */
        public Decision() {
        }

        protected Decision(int type) {
            this.type = type;
        }

        /**
         * Stores the array as given; subclasses read their fields from it after calling this.
         */
        public void setArgs(Object... args) {
            this.args = args;
        }
    }

    /**
     * Type 1: a target that already exists. Arguments: the source entry and the target (an entry
     * or a path), optionally Boolean resume. State: 1 overwrite, 2 skip, 3 cancel, 4 resume,
     * 5 keep both (rename).
     */
    class ConflictDecision extends Decision {
        public static final int OVERWRITE = 1;
        public static final int SKIP = 2;
        public static final int CANCEL = 3;
        public static final int RESUME = 4;
        public static final int RENAME = 5;

        public FileObject sourceFile;
        public FileObject targetFile;
        /** Full path of the target. */
        public String filePath;
        /** The target is a partial copy that may be resumed. */
        public boolean resume;

        /**
         * A conflict answer starts as SKIP, so a question whose state is never changed skips the
         * target.
         */
        public ConflictDecision() {
            super(1);
            state = SKIP;
        }

        @Override
        public void setArgs(Object... args) {
            // Arguments may be left off from the end, and missing ones leave null or false. A
            // third argument counts as resume only when it is Boolean.TRUE.
            super.setArgs(args);
            sourceFile = args.length > 0 ? toFileObject(args[0]) : null;
            targetFile = args.length > 1 ? toFileObject(args[1]) : null;
            // filePath follows the resolved target, so it is null when the target could not be
            // made into a FileObject, even if a path string was given.
            filePath = targetFile != null ? targetFile.getFullPath() : null;
            resume = args.length > 2 && Boolean.TRUE.equals(args[2]);
        }

        /**
         * Accepts an entry or a path string. A path that resolves to no entry, any other type, or
         * any exception while resolving gives null.
         */
        private static FileObject toFileObject(Object o) {
            try {
                if (o instanceof FileSystemEntry) {
                    return FileSystemManager.toFileObject((FileSystemEntry) o);
                } else if (o instanceof String) {
                    FileSystemEntry entry = FileSystemManager.getFileEntry((String) o);
                    return entry == null ? null : FileSystemManager.toFileObject(entry);
                }
            } catch (Exception e) {
            }
            return null;
        }
    }

    /**
     * The conflict question as copy and transfer tasks ask it; shares the answers of
     * ConflictDecision.
     */
    class ConflictHandler extends ConflictDecision {
    }

    /**
     * Type 6: moving an entry to the recycle bin failed. Argument: the entry. State, as
     * RecycleFailedDialog answers: 2 go on and delete it for good, 3 stop.
     */
    class RecycleDecision extends Decision {
        public static final int DELETE = 2;
        public static final int STOP = 3;

        public FileSystemEntry sourceFile;

        public RecycleDecision() {
            super(6);
        }

        @Override
        public void setArgs(Object... args) {
            super.setArgs(args);
            // An argument that is not an entry leaves sourceFile null instead of failing a cast.
            sourceFile = args.length > 0 && args[0] instanceof FileSystemEntry ? (FileSystemEntry) args[0] : null;
        }
    }

    /**
     * Type 7: password for encrypting; a null password cancels. confirmPassword holds the
     * encrypt-file-names choice.
     */
    class EncryptDecision extends Decision {
        public boolean confirmPassword;
        public String email;

        public EncryptDecision() {
            super(7);
        }
    }

    /**
     * Type 8: password for decrypting; a null password cancels. confirmPassword holds the
     * keep-encrypted choice.
     */
    class DecryptDecision extends Decision {
        public boolean confirmPassword;

        public DecryptDecision() {
            super(8);
        }
    }

    /**
     * Type 9: write access to a storage volume or cloud folder. Arguments: path, label. State 4
     * with a uri means granted, 3 refused.
     */
    class CloudDecision extends Decision {
        public String path;
        public String label;
        public String destination;
        public Uri uri;
        public boolean granted;
        /** Set once the outcome of the grant was logged, so that it is logged once. */
        public boolean reported;
        /** Whether the grant is still awaited. */
        public boolean pending;

        public CloudDecision() {
            super(9);
        }

        @Override
        public void setArgs(Object... args) {
            super.setArgs(args);
            // The first two arguments must be strings or null; anything else fails the cast.
            path = args.length > 0 ? (String) args[0] : null;
            label = args.length > 1 ? (String) args[1] : null;
        }
    }

    /**
     * Type 10: installing an apk over adb failed. Arguments: app name, size, apk path. State: 2
     * skip it, 3 cancel.
     */
    class AdbInstallDecision extends Decision {
        public String appName;
        public long size;
        public String apkPath;

        public AdbInstallDecision() {
            super(10);
        }

        @Override
        public void setArgs(Object... args) {
            super.setArgs(args);
            appName = args.length > 0 ? (String) args[0] : null;
            // A size that is not a Number gives 0 instead of failing. The app name and apk path
            // must be strings or null.
            size = args.length > 1 && args[1] instanceof Number ? ((Number) args[1]).longValue() : 0;
            apkPath = args.length > 2 ? (String) args[2] : null;
        }
    }
}
