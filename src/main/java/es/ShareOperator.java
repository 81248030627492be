/*
 * execute fills the given listing, and close frees whatever execute opened, so close is called
 * after execute even when execute threw.
 */
package es;

import java.io.IOException;

/**
 * Runs one query against a server's share list and fills the listing with the answer.
 */
interface ShareOperator {

    void execute(DirectoryListing result) throws IOException;

    void close() throws IOException;
}
