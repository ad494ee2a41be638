package es.ralranor.example;

import es.ralranor.domain.IEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Version;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.h2.api.Trigger;

/**
 * A category of a catalogue, in a tree. Its table is EX_CATEGORY: the naming strategy adds EX_.
 */
@Entity
@Cacheable
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class Category implements IEntity {
    @Id
    @GeneratedValue(generator = "assignedOrTrigger")
    @GenericGenerator(name = "assignedOrTrigger",
            strategy = "es.ralranor.repository.impl.generator.AssignedOrTriggerIdentifierGenerator")
    private Integer id;

    /** Null until the first insert, so that persist takes a category with an assigned id as new */
    @Version
    private Integer version;

    private String name;

    @ManyToOne
    private Category parent;

    @Type(type = "es.ralranor.repository.impl.type.JsonUserType",
            parameters = @Parameter(name = "classType", value = "es.ralranor.example.Category$Details"))
    private Details details;

    protected Category() {
    }

    public Category(Integer id, String name, Category parent, Details details) {
        this.id = id;
        this.name = name;
        this.parent = parent;
        this.details = details;
    }

    @Override
    public Integer getIdEntity() {
        return id;
    }

    @Override
    public String toString() {
        return name + "#" + id + (details == null ? "" : " " + details);
    }

    /** Stored as JSON text in the DETAILS column */
    public static class Details implements Serializable {
        private static final long serialVersionUID = 1L;
        public String description;
        public int items;

        @Override
        public String toString() {
            return "{" + description + ", " + items + " items}";
        }
    }

    /** The trigger of the example's database: a category inserted without an id takes one from CATEGORY_SEQ */
    public static class IdTrigger implements Trigger {
        @Override
        public void fire(Connection connection, Object[] oldRow, Object[] newRow) throws SQLException {
            if (newRow[0] == null) {
                try (ResultSet next = connection.createStatement().executeQuery("select next value for CATEGORY_SEQ")) {
                    next.next();
                    newRow[0] = next.getInt(1);
                }
            }
        }
    }
}
