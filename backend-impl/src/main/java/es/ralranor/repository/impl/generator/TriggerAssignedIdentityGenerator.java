package es.ralranor.repository.impl.generator;

import org.hibernate.HibernateException;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.identity.Oracle12cGetGeneratedKeysDelegate;
import org.hibernate.id.IdentityGenerator;
import org.hibernate.id.PostInsertIdentityPersister;
import org.hibernate.id.insert.InsertGeneratedIdentifierDelegate;

/**
 * Identity generator for ids that a database trigger assigns on insert. The insert leaves the id
 * to the database, and the new id is read back by the id column's name: a column set by a trigger
 * is not returned by every driver as a plain generated key.
 */
public class TriggerAssignedIdentityGenerator extends IdentityGenerator {

    @Override
    public InsertGeneratedIdentifierDelegate getInsertGeneratedIdentifierDelegate(PostInsertIdentityPersister persister,
            Dialect dialect, boolean isGetGeneratedKeysEnabled) throws HibernateException {
        // Asks the driver for the key columns by name, whatever the dialect
        return new Oracle12cGetGeneratedKeysDelegate(persister, dialect);
    }
}
