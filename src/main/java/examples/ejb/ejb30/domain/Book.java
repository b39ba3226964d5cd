/*
 * Adds a page count to Item, stored in the shared ITEM table under the BOOK discriminator. The
 * public getter and setter go through the tracked accessors, which check the fetch group and
 * notify any listener. _persistence_get and _persistence_set handle pageCount by name and pass
 * every other name on to Item.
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
@DiscriminatorValue("BOOK")
public class Book extends Item implements PersistenceWeaved, PersistenceObject, PersistenceWeavedFetchGroups,
        PersistenceWeavedChangeTracking {
    @Column(name = "PAGE_COUNT")
    private int pageCount;
    
    static final long serialVersionUID = 5676521324230551254L;
    
    public Book() {
        super();
    }
    
    public Book(String title) {
        super(title);
    }
    
    public int getPageCount() {
        return _persistence_get_pageCount();
    }
    
    public void setPageCount(int pageCount) {
        // Zero is accepted, but a negative such as -3 throws before any state changes or any
        // listener hears of it.
        if (pageCount < 0)
            throw new IllegalArgumentException("Invalid page count " + pageCount + " for " + this);
        _persistence_set_pageCount(pageCount);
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
        // The argument is not used, so the new Book starts with a null title and zero pages.
        return new Book();
    }
    
    // Attribute names are interned, so they are compared by identity.
    @Override
    public Object _persistence_get(String attribute) {
        if (attribute == "pageCount")
            return pageCount;
        return super._persistence_get(attribute);
    }
    
    @Override
    public void _persistence_set(String attribute, Object value) {
        if (attribute == "pageCount") {
            // A null value fails on unboxing with NullPointerException and leaves pageCount as it
            // was.
            pageCount = (Integer) value;
            return;
        }
        super._persistence_set(attribute, value);
    }
    
    public int _persistence_get_pageCount() {
        _persistence_checkFetched("pageCount");
        return pageCount;
    }
    
    public void _persistence_set_pageCount(int pageCount) {
        _persistence_checkFetchedForSet("pageCount");
        // Both counts are boxed so the listener receives objects describing the old and the new
        // value, and the event goes out before the field is overwritten.
        _persistence_propertyChange("pageCount", new Integer(this.pageCount), new Integer(pageCount));
        this.pageCount = pageCount;
    }
}
