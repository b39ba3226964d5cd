/*
 * Models one rating given to an Item, mapped to the REVIEW table. The review owns the link to its
 * item through the reviewed attribute, which Item.reviews is mapped by, and records when it was
 * made so that an item's loaded reviews come newest first. Public getters go through per-attribute
 * tracked accessors, which first check the fetch group and hand an unfetched attribute to
 * EntityManagerImpl; the tracked setters also report the change to the registered listener before
 * writing. _persistence_get and _persistence_set read and write fields directly by name.
 */
package examples.ejb.ejb30.domain;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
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

/**
 * Serializable and Cloneable let the provider copy and ship reviews. The _persistence_ fields
 * below belong to each instance alone and are cleared on a clone by _persistence_post_clone.
 */
@Entity
@Table(name = "REVIEW")
public class Review implements Serializable, Cloneable, PersistenceWeaved, PersistenceEntity, PersistenceObject,
        FetchGroupTracker, PersistenceWeavedFetchGroups, ChangeTracker, PersistenceWeavedChangeTracking {
    
    /**
     * The provider fills this in on persist. Until then it keeps the int default of 0.
     */
    @Id
    @Column(name = "REVIEW_ID")
    @GeneratedValue
    private int id;
    
    /**
     * Stored as given, with no range check in this class. Item's mean is built from these values,
     * so 4 and 5 give 4.5.
     */
    @Column
    private int rating;
    
    /**
     * Set when the review is made; Item orders its loaded reviews by this date, newest first.
     */
    @Column(name = "CREATED_DATE")
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;
    
    /**
     * The owning side of the item link: the ITEM_ID foreign key is written from this field.
     * Item.reviews only mirrors it.
     */
    @ManyToOne
    @JoinColumn(name = "ITEM_ID")
    private Item reviewed;
    
    static final long serialVersionUID = -6418253962037145317L;
    
    /**
     * Filled and read through _persistence_setId and _persistence_getId. It is transient, so it is
     * not serialized, and it is nulled on clone.
     */
    protected transient Object _persistence_primaryKey;
    
    /**
     * While this is null, _persistence_propertyChange drops every change without reporting it.
     */
    protected transient PropertyChangeListener _persistence_listener;
    
    /**
     * Excluded from mapping and XML binding, but not Java-transient, so it travels when the review
     * is serialized. Null means every attribute counts as fetched.
     */
    @Transient
    @XmlTransient
    protected FetchGroup _persistence_fetchGroup;
    
    /**
     * Only stored and returned here; nothing in this class acts on it.
     */
    protected transient boolean _persistence_shouldRefreshFetchGroup;
    
    protected transient Session _persistence_session;
    
    /**
     * Used by _persistence_new and by the provider when it loads rows. It leaves createdDate,
     * reviewed and rating unset.
     */
    protected Review() {
    }
    
    /**
     * Does not add itself to the item's reviews. The caller still calls item.addReview, as in new
     * Review(book, 4) followed by book.addReview.
     */
    public Review(Item reviewed, int rating) {
        this.reviewed = reviewed;
        this.rating = rating;
        // Taken from the clock at construction. Two reviews made within one millisecond get equal
        // dates, which is why the ordering test sleeps 20 ms between them.
        this.createdDate = new Date();
    }
    
    /**
     * Goes through the tracked getter, so a rating left out of the fetch group is handed on for
     * loading before it is read.
     */
    public int getRating() {
        return _persistence_get_rating();
    }
    
    public Item getReviewed() {
        return _persistence_get_reviewed();
    }
    
    /**
     * Works on the copy, which a shallow clone gives all of the original's fields. It must be
     * called on that copy, or the copy would share the original's listener, fetch group, session
     * and key.
     */
    public Object _persistence_post_clone() {
        _persistence_listener = null;
        _persistence_fetchGroup = null;
        _persistence_session = null;
        _persistence_primaryKey = null;
        return this;
    }
    
    /**
     * Shallow copy by way of the Cloneable contract: reviewed and createdDate stay shared by
     * reference with the original.
     */
    public Object _persistence_shallow_clone() {
        try {
            return super.clone();
        } catch (Throwable exception) {
            throw rethrowUnchecked(exception);
        }
    }
    
    public Object _persistence_getId() {
        return _persistence_primaryKey;
    }
    
    public void _persistence_setId(Object primaryKey) {
        _persistence_primaryKey = primaryKey;
    }
    
    /**
     * The argument is ignored. The result is an empty review from the protected constructor.
     */
    public Object _persistence_new(PersistenceObject object) {
        return new Review();
    }
    
    // Attribute names are interned, so they are compared by identity.
    public Object _persistence_get(String attribute) {
        // Reads the raw field with no fetch-group check, with ints boxed. Any other name gives
        // null.
        if (attribute == "id")
            return id;
        if (attribute == "rating")
            return rating;
        if (attribute == "createdDate")
            return createdDate;
        if (attribute == "reviewed")
            return reviewed;
        return null;
    }
    
    /**
     * Writes the raw field without the fetch check or a change event. Unknown names are ignored. A
     * null for id or rating fails on unboxing, and a value of the wrong type fails on the cast.
     */
    public void _persistence_set(String attribute, Object value) {
        if (attribute == "id") {
            id = (Integer) value;
            return;
        }
        if (attribute == "rating") {
            rating = (Integer) value;
            return;
        }
        if (attribute == "createdDate") {
            createdDate = (Date) value;
            return;
        }
        if (attribute == "reviewed") {
            reviewed = (Item) value;
            return;
        }
    }
    
    public int _persistence_get_id() {
        _persistence_checkFetched("id");
        return id;
    }
    
    public void _persistence_set_id(int id) {
        // The fetch check runs before the old value is read, so the event carries the loaded value
        // rather than an unfetched default.
        _persistence_checkFetchedForSet("id");
        // new Integer makes two distinct objects, so the identity test in
        // _persistence_propertyChange passes even for equal ints. Setting an id of 5 to 5 is still
        // reported.
        _persistence_propertyChange("id", new Integer(this.id), new Integer(id));
        this.id = id;
    }
    
    public int _persistence_get_rating() {
        _persistence_checkFetched("rating");
        return rating;
    }
    
    public void _persistence_set_rating(int rating) {
        _persistence_checkFetchedForSet("rating");
        _persistence_propertyChange("rating", new Integer(this.rating), new Integer(rating));
        this.rating = rating;
    }
    
    public Date _persistence_get_createdDate() {
        _persistence_checkFetched("createdDate");
        return createdDate;
    }
    
    public void _persistence_set_createdDate(Date createdDate) {
        _persistence_checkFetchedForSet("createdDate");
        // Here the check is by reference: passing the same Date object sends no event, while an
        // equal but distinct Date does.
        _persistence_propertyChange("createdDate", this.createdDate, createdDate);
        this.createdDate = createdDate;
    }
    
    public Item _persistence_get_reviewed() {
        _persistence_checkFetched("reviewed");
        return reviewed;
    }
    
    public void _persistence_set_reviewed(Item reviewed) {
        _persistence_checkFetchedForSet("reviewed");
        // Only this field changes; the old and new items' review lists are left as they are.
        _persistence_propertyChange("reviewed", this.reviewed, reviewed);
        this.reviewed = reviewed;
    }
    
    public PropertyChangeListener _persistence_getPropertyChangeListener() {
        return _persistence_listener;
    }
    
    public void _persistence_setPropertyChangeListener(PropertyChangeListener listener) {
        _persistence_listener = listener;
    }
    
    /**
     * The event is sent before the caller writes the field, so the listener sees the change while
     * the old value is still in place.
     */
    public void _persistence_propertyChange(String attribute, Object oldValue, Object newValue) {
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
    
    /**
     * With no fetch group, every name passes. Otherwise only names in the group pass: a group of
     * title and reviews makes reviewed count as unfetched.
     */
    public boolean _persistence_isAttributeFetched(String attribute) {
        return _persistence_fetchGroup == null || _persistence_fetchGroup.containsAttributeInternal(attribute);
    }
    
    /**
     * Reads and writes go to separate EntityManagerImpl entry points, processUnfetchedAttribute
     * here and processUnfetchedAttributeForSet below.
     */
    public void _persistence_checkFetched(String attribute) {
        if (!_persistence_isAttributeFetched(attribute))
            EntityManagerImpl.processUnfetchedAttribute(this, attribute);
    }
    
    public void _persistence_checkFetchedForSet(String attribute) {
        if (!_persistence_isAttributeFetched(attribute))
            EntityManagerImpl.processUnfetchedAttributeForSet(this, attribute);
    }
    
    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
