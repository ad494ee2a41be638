package es.ralranor.repository.impl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.h2.api.Trigger;

/**
 * BEFORE INSERT trigger of the node table: a row inserted without an id takes the next value of
 * NODE_SEQ.
 */
public class NodeIdTrigger implements Trigger {

    @Override
    public void fire(Connection connection, Object[] oldRow, Object[] newRow) throws SQLException {
        if (newRow[0] == null) {
            try (ResultSet next = connection.createStatement().executeQuery("select next value for NODE_SEQ")) {
                next.next();
                newRow[0] = next.getInt(1);
            }
        }
    }
}
