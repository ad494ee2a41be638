package es.ralranor.repository.impl;

import es.ralranor.utils.Assert;
import es.ralranor.utils.Strings;

import java.util.Map;

import org.hibernate.boot.model.naming.Identifier;
import org.hibernate.boot.model.naming.PhysicalNamingStrategy;
import org.hibernate.engine.jdbc.env.spi.JdbcEnvironment;

/**
 * This naming strategy allows for adding a default prefix to tables that does not have the prefix defined.
 * Additionally a custom prefix could be defined for each table individually through the
 * <code>tablePrefixes</code> map, keyed by the table name without prefix.
 *
 * When a table has a custom prefix, the default table prefix is omitted in order to use the custom prefix.
 */
public class PrefixPhysicalNamingStrategy implements PhysicalNamingStrategy {

    private String defaultTablePrefix;

    private Map<String, String> tablePrefixes;

    /**
     * @return the defaultTablePrefix
     */
    public String getDefaultTablePrefix() {
        return defaultTablePrefix;
    }

    /**
     * Sets the default prefix to prepend to tables
     *
     * @param tablePrefix
     *            the default tablePrefix to set
     */
    public void setDefaultTablePrefix(final String tablePrefix) {
        this.defaultTablePrefix = tablePrefix;
    }

    public void setTablePrefixes(final Map<String, String> tablePrefixes) {
        this.tablePrefixes = tablePrefixes;
    }

    /**
     * @return the tablePrefixes
     */
    public Map<String, String> getTablePrefixes() {
        return tablePrefixes;
    }

    private boolean tablePrefixesContainsKey(final String tableName) {
        return (null != tablePrefixes && tablePrefixes.containsKey(tableName));
    }

    public String tableName(final String tableName) {
        Assert.argumentNotNull(tableName, "tableName");
        if (tablePrefixesContainsKey(tableName)) {
            return prependPrefix(tablePrefixes.get(tableName), tableName);
        } else {
            return prependPrefix(defaultTablePrefix, tableName);
        }
    }

    private String prependPrefix(final String prefix, final String value) {
        if (Strings.isEmpty(prefix) || value.startsWith(prefix)) {
            return value;
        } else {
            return prefix + value;
        }
    }

    public Identifier toPhysicalCatalogName(final Identifier name, final JdbcEnvironment jdbcEnvironment) {
        return name;
    }

    public Identifier toPhysicalSchemaName(final Identifier name, final JdbcEnvironment jdbcEnvironment) {
        return name;
    }

    public Identifier toPhysicalTableName(Identifier name, final JdbcEnvironment jdbcEnvironment) {
        return Identifier.toIdentifier(tableName(name.getText()));
    }

    public Identifier toPhysicalSequenceName(final Identifier name, final JdbcEnvironment jdbcEnvironment) {
        return name;
    }

    public Identifier toPhysicalColumnName(final Identifier name, final JdbcEnvironment jdbcEnvironment) {
         return name;
    }
}
