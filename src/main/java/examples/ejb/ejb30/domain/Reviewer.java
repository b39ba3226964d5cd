/*
 * Maps a Person subtype to the REVIEWER table without adding attributes of its own; items list
 * reviewers as their watchers. Reads and writes by attribute name go straight to Person, and
 * _persistence_new builds its copy with the Person(PersistenceObject) constructor, which leaves the
 * name unset.
 */
package examples.ejb.ejb30.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.eclipse.persistence.internal.descriptors.PersistenceObject;
import org.eclipse.persistence.internal.weaving.PersistenceWeaved;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups;

@Entity
@Table(name="REVIEWER")
public class Reviewer extends Person implements PersistenceWeaved, PersistenceObject, PersistenceWeavedFetchGroups,
        PersistenceWeavedChangeTracking {
    
    static final long serialVersionUID = 7395712036615327164L;
    
    public Reviewer() {
        super();
    }
    
    public Reviewer(String name) { 
        super(name);
    }
    
    @Override
    public Object _persistence_post_clone() {
        // Person already clears these four fields, so repeating it here only confirms that the
        // clone has no listener, fetch group, session or cached key of its own.
        super._persistence_post_clone();
        _persistence_listener = null;
        _persistence_fetchGroup = null;
        _persistence_session = null;
        _persistence_primaryKey = null;
        return this;
    }
    
    @Override
    public Object _persistence_new(PersistenceObject object) {
        return new Reviewer(object);
    }
    
    public Reviewer(PersistenceObject object) {
        super(object);
    }
    
    @Override
    public Object _persistence_get(String attribute) {
        return super._persistence_get(attribute);
    }
    
    @Override
    public void _persistence_set(String attribute, Object value) {
        super._persistence_set(attribute, value);
    }
}
