/*
 * A tree node entity for the tests. It maps to NODE, stored as BE_NODE through the naming prefix,
 * and its entities are cached read-write in the second-level cache. Each node can point to a
 * parent node, and it carries a payload kept as JSON text.
 */
package es.ralranor.repository.impl;

import es.ralranor.domain.IEntity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;

/**
 * The entity of the tests: a tree node, its id assigned or set by a trigger, with a JSON column.
 */
@Entity
@Table(name = "NODE")
@Cacheable
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class Node implements IEntity {
    /**
     * HibernateExtensionsTest shows this generator keeping an assigned id and, when the id is
     * null, taking the one the insert trigger sets.
     */
    @Id
    @GeneratedValue(generator = "assignedOrTrigger")
    @GenericGenerator(name = "assignedOrTrigger",
            strategy = "es.ralranor.repository.impl.generator.AssignedOrTriggerIdentifierGenerator")
    private Integer id;

    /** Null until the first insert, so that persist takes a node with an assigned id as new */
    @Version
    private Integer version;

    private String name;

    /**
     * Null for a root; stored in PARENT_ID.
     */
    @ManyToOne
    private Node parent;

    /**
     * classType gives the nested class by its binary name, with $, and sqlType matches the PAYLOAD
     * varchar column.
     */
    @Type(type = "es.ralranor.repository.impl.type.JsonUserType", parameters = {
            @Parameter(name = "classType", value = "es.ralranor.repository.impl.Node$Payload"),
            @Parameter(name = "sqlType", value = "VARCHAR") })
    private Payload payload;

    /**
     * Hibernate needs a no-argument constructor to instantiate loaded rows.
     */
    protected Node() {
    }

    /**
     * Pass a null id to let the database trigger assign one on insert.
     */
    public Node(Integer id, String name, Node parent) {
        this.id = id;
        this.name = name;
        this.parent = parent;
    }

    @Override
    public Integer getIdEntity() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Payload getPayload() {
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    /** Serializable, since the second-level cache keeps it disassembled */
    public static class Payload implements Serializable {
        private static final long serialVersionUID = 1L;
        public String label;
        public int weight;

        @Override
        public boolean equals(Object other) {
            // Compares label and weight, so a payload read back from the column equals the one
            // that was written.
            return other instanceof Payload && Objects.equals(label, ((Payload) other).label)
                    && weight == ((Payload) other).weight;
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields, which keeps it consistent with equals.
            return Objects.hash(label, weight);
        }
    }
}
