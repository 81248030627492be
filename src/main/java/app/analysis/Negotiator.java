package app.analysis;

/**
 * Finds which protocol a server speaks before a client connects to it.
 */
interface Negotiator {

    /** The protocol found: 1 or 2 for SMB1 or SMB2, 0 when none answered. */
    int negotiate();
}
