/*
 * Adds a nullable running time to Item, kept in the DURATION column of the shared ITEM table under
 * the MOVIE discriminator. The public accessors go through the tracked accessors for fetch checks
 * and listener events. _persistence_get and _persistence_set handle duration by name and defer
 * other names to Item.
 */
package examples.ejb.ejb30.domain;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.eclipse.persistence.internal.descriptors.PersistenceObject;
import org.eclipse.persistence.internal.weaving.PersistenceWeaved;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedChangeTracking;
import org.eclipse.persistence.internal.weaving.PersistenceWeavedFetchGroups;

@Entity
@DiscriminatorValue("MOVIE")
public class Movie extends Item implements PersistenceWeaved, PersistenceObject, PersistenceWeavedFetchGroups,
        PersistenceWeavedChangeTracking {
    
    @Column(name = "DURATION")
    private Integer duration;
    
    static final long serialVersionUID = 4399929121724972028L;
    
    public Movie() {
        super();
    }
    
    public Movie(String title) {
        super(title);
    }
    
    /**
     * Returns null until a duration is set or loaded.
     */
    public Integer getDuration() {
        return _persistence_get_duration();
    }
    
    public void setDuration(int duration) {
        // Zero is allowed, but a negative such as -5 throws before any state or listener is
        // touched.
        if (duration < 0)
            throw new IllegalArgumentException("Invalid duration " + duration 
                + " for " + this);
        // The int is boxed here, so this path never stores null, although
        // _persistence_set_duration itself accepts null.
        _persistence_set_duration(duration);
    }
    
    @Override
    public Object _persistence_post_clone() {
        super._persistence_post_clone();
        _persistence_listener = null;
        _persistence_fetchGroup = null;
        _persistence_session = null;
        _persistence_primaryKey = null;
        return this;
    }
    
    @Override
    public Object _persistence_new(PersistenceObject object) {
        // Ignores its argument and returns an empty Movie.
        return new Movie();
    }
    
    // Attribute names are interned, so they are compared by identity.
    @Override
    public Object _persistence_get(String attribute) {
        if (attribute == "duration")
            return duration;
        return super._persistence_get(attribute);
    }
    
    @Override
    public void _persistence_set(String attribute, Object value) {
        if (attribute == "duration") {
            // A null value is stored as is, because the field is an Integer.
            duration = (Integer) value;
            return;
        }
        super._persistence_set(attribute, value);
    }
    
    public Integer _persistence_get_duration() {
        _persistence_checkFetched("duration");
        return duration;
    }
    
    public void _persistence_set_duration(Integer duration) {
        _persistence_checkFetchedForSet("duration");
        _persistence_propertyChange("duration", this.duration, duration);
        this.duration = duration;
    }
}
