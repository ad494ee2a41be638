/*
 * Generates Hibernate identifiers by first taking the id already assigned on the entity and, when
 * Hibernate's Assigned generator finds none, falling back to the inherited
 * TriggerAssignedIdentityGenerator behaviour. Both generators are tried in that order on every
 * generate call.
 */
package es.ralranor.repository.impl.generator;

import java.io.Serializable;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.Assigned;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerationException;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.type.Type;

public class AssignedOrTriggerIdentifierGenerator extends TriggerAssignedIdentityGenerator implements IdentifierGenerator, Configurable {
    private final Assigned assignedGenerator;

    public AssignedOrTriggerIdentifierGenerator() {
        assignedGenerator = new Assigned();
    }

    @Override
    public Serializable generate(SharedSessionContractImplementor session, Object object) throws HibernateException {
        try {
            return assignedGenerator.generate(session, object);
        }
        catch (IdentifierGenerationException e) {
            return super.generate(session, object);
        }
    }

    @Override
    public void configure(Type type, Properties params, ServiceRegistry serviceRegistry) throws MappingException {
        // Only the assigned generator receives the mapping parameters here.
        assignedGenerator.configure(type, params, serviceRegistry);
    }
}
