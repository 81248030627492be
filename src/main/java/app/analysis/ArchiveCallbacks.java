/*
 * Groups the callbacks an archive engine calls while reading, here only the password request.
 */
package app.analysis;

/**
 * What an archive engine asks of its caller while it reads.
 */
public class ArchiveCallbacks {

    /** Gives the password of an encrypted entry when the engine reaches it. */
    public interface PasswordCallback {
        String getPassword();
    }
}
