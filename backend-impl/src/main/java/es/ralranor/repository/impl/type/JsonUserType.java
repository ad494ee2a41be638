/*
 * Maps an object to a single column holding its JSON form, as a Hibernate UserType.
 * setParameterValues sets the target class from the required classType parameter, unless a
 * constructor already set it. It also reads an optional sqlType name, limited to string and binary
 * JDBC types. nullSafeGet and nullSafeSet convert between column and object through one shared
 * Jackson mapper, using UTF-8 bytes for binary types. deepCopy round-trips the value through JSON,
 * and Hibernate's caching and merge hooks reuse it.
 */
package es.ralranor.repository.impl.type;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import es.ralranor.utils.Strings;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.internal.util.ReflectHelper;
import org.hibernate.usertype.ParameterizedType;
import org.hibernate.usertype.UserType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The JSON user type implements the UserType interface defined by hibernate. It's used to map data stored in text in
 * the database as a JSON structure to an object which serialized form is the JSON.
 */
public class JsonUserType implements UserType, ParameterizedType {
    private static final Logger log = LoggerFactory.getLogger(JsonUserType.class);
    /**
     * One mapper is shared by every instance and thread; it is configured only once, in the static
     * block below.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        // JSON holding fields the class lacks still deserializes instead of failing.
        MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Null until set by the protected constructor or the classType parameter; it drives
     * returnedClass and deserialization.
     */
    private Class<?> classType;

    /**
     * Column type used for reads, writes and setNull when no sqlType parameter is given.
     */
    private int sqlType = Types.CLOB;

    public JsonUserType() {
        // Nothing to do
    }

    /**
     * Lets a subclass fix the class and column type so that mappings need not pass a classType
     * parameter.
     */
    protected JsonUserType(Class<?> classType, int sqlType) {
        this.classType = classType;
        this.sqlType = sqlType;
    }


    @Override
    public int[] sqlTypes() {
        return new int[]{sqlType};
    }


    @Override
    public void setParameterValues(Properties parameters) {
        setClassTypeParameter(parameters);
        setSqlTypeParameter(parameters);
    }

    private void setClassTypeParameter(Properties parameters) {
        String classTypeName = parameters.getProperty("classType");
        // Fails only when neither the parameter nor the constructor provides a class.
        if (Strings.isEmpty(classTypeName) && classType == null) {
            throw new HibernateException("Missing required classType parameter");
        }
        // Keep the class type given to the constructor when no parameter overrides it
        if (!Strings.isEmpty(classTypeName)) {
            try {
                classType = ReflectHelper.classForName(classTypeName, getClass());
            } catch (ClassNotFoundException e) {
                log.error("classType not found: {}", classTypeName);
                throw new HibernateException("classType not found", e);
            }
        }
        log.debug("Setting parameter classType: {}", classType);
    }

    private void setSqlTypeParameter(Properties parameters) {
        String sqlTypeName = parameters.getProperty("sqlType");
        if (Strings.isEmpty(sqlTypeName)) {
            if (log.isDebugEnabled()) {
                // Reverse lookup from the numeric type to its java.sql.Types field name, used only
                // for the log message.
                log.debug("Optional parameter sqlType not specified, using: {}", getAllJdbcTypeNames().get(sqlType));
            }
        } else {
            sqlType = parseSqlTypeParameter(sqlTypeName);
            log.trace("Setting parameter sqlType: {} ({})", sqlTypeName, sqlType);
        }
    }

    /**
     * The name must match a java.sql.Types field exactly: "VARCHAR" gives Types.VARCHAR, "INTEGER"
     * is found but rejected as unsupported, and "varchar" is unknown because the lookup is
     * case-sensitive.
     */
    private Integer parseSqlTypeParameter(String sqlTypeName) {
        Integer parsedSqlType = getAllJdbcTypeValues().get(sqlTypeName);
        if (null == parsedSqlType) {
            throw new HibernateException("Unknown sqlType " + sqlTypeName);
        }
        if (!isAValidSqlType(parsedSqlType)) {
            throw new HibernateException("Unsupported sqlType " + sqlTypeName);
        }
        return parsedSqlType;
    }

    /**
     * Rebuilt by reflection on every call from the public static int fields of java.sql.Types,
     * keyed by field name.
     */
    private Map<String, Integer> getAllJdbcTypeValues() {
        try {
            Map<String, Integer> result = new HashMap<>();
            for (Field field : Types.class.getFields()) {
                result.put(field.getName(), (Integer) field.get(null));
            }
            return result;
        } catch (IllegalAccessException e) {
            throw new HibernateException(e);
        }
    }

    /**
     * The inverse map, keyed by type code; public, and also used for logging.
     */
    public Map<Integer, String> getAllJdbcTypeNames() {
        try {
            Map<Integer, String> result = new HashMap<>();
            for (Field field : Types.class.getFields()) {
                result.put((Integer) field.get(null), field.getName());
            }
            return result;
        } catch (IllegalAccessException e) {
            throw new HibernateException(e);
        }
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner) throws HibernateException, SQLException {
        Object obj = null;
        String value;
        // Binary columns are decoded as UTF-8, matching how nullSafeSet encodes them.
        if (isByteArraySqlType(sqlType)) {
            byte[] bytes = rs.getBytes(names[0]);
            value = bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
        } else {
            value = rs.getString(names[0]);
        }
        // A null or empty column both map to a null object rather than a parse error.
        if (value != null && !value.equals("")) {
            try {
                JavaType type = createJavaType();
                obj = MAPPER.readValue(value, type);
            } catch (IOException e) {
                log.error("Unable to read object from result set: {}", value);
                throw new HibernateException("Unable to read object from result set", e);
            }
        }
        return obj;
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session) throws HibernateException, SQLException {
        if (value == null) {
            // The configured sqlType is passed so the driver types the NULL for the actual column.
            st.setNull(index, sqlType);
        } else {
            try {
                StringWriter sw = new StringWriter();
                MAPPER.writeValue(sw, value);
                // Binary sqlTypes take the JSON as UTF-8 bytes, the others as a string.
                if (isByteArraySqlType(sqlType)) {
                    st.setBytes(index, sw.toString().getBytes(StandardCharsets.UTF_8));
                } else {
                    st.setString(index, sw.toString());
                }
            } catch (IOException e) {
                log.error("Unable to set object to result set: {}", value);
                throw new HibernateException("unable to set object to result set", e);
            }
        }
    }

    @Override
    public Object deepCopy(Object value) throws HibernateException {
        if (value != null) {
            try {
                JavaType type = createJavaType();
                // The copy is made by serializing and reparsing as classType, so any value must
                // survive a JSON round trip; fields Jackson does not write are lost.
                return MAPPER.readValue(MAPPER.writeValueAsString(value), type);
            } catch (IOException e) {
                log.error("Unable to deep copy object: {}", value);
                throw new HibernateException("Unable to deep copy object", e);
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object x, Object y) throws HibernateException {
        // Two nulls are equal; otherwise the object's own equals decides, which drives Hibernate's
        // dirty checking.
        if (x == null) {
            return y == null;
        }
        return x.equals(y);
    }

    @Override
    public int hashCode(Object x) throws HibernateException {
        // Null hashes to 0, consistent with the null handling in equals.
        return null == x ? 0 : x.hashCode();
    }

    @Override
    public boolean isMutable() {
        // Being mutable makes Hibernate keep deepCopy snapshots to detect changes made inside the
        // object.
        return true;
    }

    @Override
    public Serializable disassemble(Object value) throws HibernateException {
        // The cast requires the copied object to implement Serializable; a class that does not
        // will fail here.
        return (Serializable) deepCopy(value);
    }

    @Override
    public Object assemble(Serializable cached, Object owner) throws HibernateException {
        return deepCopy(cached);
    }

    @Override
    public Object replace(Object original, Object target, Object owner) throws HibernateException {
        // The target is ignored; a fresh JSON copy of the original is returned.
        return deepCopy(original);
    }

    @Override
    public Class<?> returnedClass() {
        return classType;
    }

    private boolean isAValidSqlType(int sqlType) {
        // Only these types pass configuration: the string types, CLOB and NCLOB included, and the
        // three in isByteArraySqlType.
        return isStringSqlType(sqlType) || isByteArraySqlType(sqlType);
    }

    private boolean isByteArraySqlType(int sqlType) {
        return sqlType == Types.BLOB || sqlType == Types.LONGVARBINARY || sqlType == Types.VARBINARY;
    }

    private boolean isStringSqlType(int sqlType) {
        return sqlType == Types.VARCHAR || sqlType == Types.NVARCHAR || sqlType == Types.LONGVARCHAR || sqlType == Types.LONGNVARCHAR
                || sqlType == Types.CLOB || sqlType == Types.NCLOB;
    }

    private JavaType createJavaType() {
        // Builds the Jackson type from returnedClass(), so classType must be configured before any
        // read or copy.
        return TypeFactory.defaultInstance().constructType(returnedClass());
    }
}
