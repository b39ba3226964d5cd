/*
 * Models a named party keyed by the NAME string, with each concrete subclass in its own table.
 * Reads and writes of the name go through tracked accessors that first check the fetch group and
 * call EntityManagerImpl for an unfetched attribute. Writes then tell any registered listener the
 * old and new value. _persistence_get and _persistence_set access fields by name with no checks,
 * and equality and hashing follow the name.
 */
package examples.ejb.ejb30.domain;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlTransient;

import org.eclipse.persistence.descriptors.changetracking.ChangeTracker;
import org.eclipse.persistence.internal.descriptors.PersistenceEntity;
import org.eclipse.persistence.internal.descriptors.PersistenceObject;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.eclipse.persistence.internal.weaving.PersistenceWeaved;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups;
import org.eclipse.persistence.queries.FetchGroup;
import org.eclipse.persistence.queries.FetchGroupTracker;
import org.eclipse.persistence.sessions.Session;

@Entity
@Table(name = "PERSON")
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public class Person implements Serializable, Cloneable, PersistenceWeaved, PersistenceEntity, PersistenceObject,
        FetchGroupTracker, PersistenceWeavedFetchGroups, ChangeTracker, PersistenceWeavedChangeTracking {
    
    /**
     * Declares MALE and FEMALE; no field of this class holds a Gender.
     */
    public enum Gender {MALE, FEMALE};
    
    /**
     * The name is the identity: it is the primary key and drives equals and hashCode, so renaming
     * an object held in a hash set leaves it filed under its old hash.
     */
    @Id
    @Column(name = "NAME")
    private String name;
    
    static final long serialVersionUID = -3002086741942353456L;
    
    /**
     * Transient fields are dropped by Java serialization, so a deserialized Person carries no key
     * cache, listener, session or refresh flag.
     */
    protected transient Object _persistence_primaryKey;
    
    protected transient PropertyChangeListener _persistence_listener;
    
    @Transient
    @XmlTransient
    protected FetchGroup _persistence_fetchGroup;
    
    protected transient boolean _persistence_shouldRefreshFetchGroup;
    
    protected transient Session _persistence_session;
    
    protected Person() {
    }
    
    public Person(String name) {
        this.name = name;
    }
    
    public String getName() {
        return _persistence_get_name();
    }
    
    public void setName(String name) {
        // Whitespace-only names are rejected like null, so " " throws and the name stays as it
        // was. The String constructor does not apply this check.
        if (name == null || name.trim().length() == 0)
            throw new IllegalArgumentException("null or empty name not allowed");
        _persistence_set_name(name);
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so an Artist never equals a plain Person with the same
        // name.
        if (o == null || getClass() != o.getClass()) return false;
        final Person person = (Person) o;  
        // The comparison is null-safe, so two objects of one class that both have null names are
        // equal.
        return _persistence_get_name() != null ? _persistence_get_name().equals(person._persistence_get_name())
                : person._persistence_get_name() == null;
    }
    
    @Override
    public int hashCode() {
        // A null name hashes to 0, which stays consistent with equals treating two null names as
        // equal.
        return (_persistence_get_name() != null ? _persistence_get_name().hashCode() : 0);
    }
    
    /**
     * Clears the state tied to one session so a copy starts detached; subclasses call this first
     * and then clear the same fields again.
     */
    public Object _persistence_post_clone() {
        _persistence_listener = null;
        _persistence_fetchGroup = null;
        _persistence_session = null;
        _persistence_primaryKey = null;
        return this;
    }
    
    /**
     * Object.clone copies each field, including the name, without running any constructor.
     */
    public Object _persistence_shallow_clone() {
        try {
            return super.clone();
        } catch (Throwable exception) {
            // rethrowUnchecked always throws, and the throw keyword only lets the catch block end
            // without a return.
            throw rethrowUnchecked(exception);
        }
    }
    
    public Object _persistence_getId() {
        return _persistence_primaryKey;
    }
    
    public void _persistence_setId(Object primaryKey) {
        _persistence_primaryKey = primaryKey;
    }
    
    public Object _persistence_new(PersistenceObject object) {
        return new Person(object);
    }
    
    /**
     * Leaves the name null; _persistence_new uses this constructor to make a blank instance.
     */
    public Person(PersistenceObject object) {
    }
    
    // Attribute names are interned, so they are compared by identity.
    public Object _persistence_get(String attribute) {
        if (attribute == "name")
            return name;
        return null;
    }
    
    /**
     * Names other than name are ignored without error.
     */
    public void _persistence_set(String attribute, Object value) {
        if (attribute == "name") {
            name = (String) value;
            return;
        }
    }
    
    public String _persistence_get_name() {
        _persistence_checkFetched("name");
        return name;
    }
    
    public void _persistence_set_name(String name) {
        _persistence_checkFetchedForSet("name");
        // The change is reported before the write, so the listener sees it while the field still
        // holds the old name.
        _persistence_propertyChange("name", this.name, name);
        this.name = name;
    }
    
    public PropertyChangeListener _persistence_getPropertyChangeListener() {
        return _persistence_listener;
    }
    
    public void _persistence_setPropertyChangeListener(PropertyChangeListener listener) {
        _persistence_listener = listener;
    }
    
    public void _persistence_propertyChange(String attribute, Object oldValue, Object newValue) {
        // Only identical references are skipped, so two equal strings in different objects still
        // produce an event.
        if (_persistence_listener != null && oldValue != newValue)
            _persistence_listener.propertyChange(new PropertyChangeEvent(this, attribute, oldValue, newValue));
    }
    
    public Session _persistence_getSession() {
        return _persistence_session;
    }
    
    public void _persistence_setSession(Session session) {
        _persistence_session = session;
    }
    
    public FetchGroup _persistence_getFetchGroup() {
        return _persistence_fetchGroup;
    }
    
    public void _persistence_setFetchGroup(FetchGroup group) {
        _persistence_fetchGroup = group;
    }
    
    public boolean _persistence_shouldRefreshFetchGroup() {
        return _persistence_shouldRefreshFetchGroup;
    }
    
    public void _persistence_setShouldRefreshFetchGroup(boolean shouldRefresh) {
        _persistence_shouldRefreshFetchGroup = shouldRefresh;
    }
    
    public void _persistence_resetFetchGroup() {
    }
    
    public boolean _persistence_isAttributeFetched(String attribute) {
        // No fetch group means the whole object is loaded, so every attribute counts as fetched.
        return _persistence_fetchGroup == null || _persistence_fetchGroup.containsAttributeInternal(attribute);
    }
    
    public void _persistence_checkFetched(String attribute) {
        if (!_persistence_isAttributeFetched(attribute))
            EntityManagerImpl.processUnfetchedAttribute(this, attribute);
    }
    
    public void _persistence_checkFetchedForSet(String attribute) {
        // Setters go through a separate EntityManagerImpl entry from the one getters use.
        if (!_persistence_isAttributeFetched(attribute))
            EntityManagerImpl.processUnfetchedAttributeForSet(this, attribute);
    }
    
    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
