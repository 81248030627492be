/*
 * Factory that opens a SqliteProvider from the configuration's context, name and callback, passed
 * through unchanged.
 */
package app.analysis;

public final class NodeFactory
        implements DatabaseProvider.Factory {

    @Override
    public DatabaseProvider create(DatabaseProvider.Configuration databaseContext) {
        return new SqliteProvider(databaseContext.context, databaseContext.name, databaseContext.callback);
    }
}
