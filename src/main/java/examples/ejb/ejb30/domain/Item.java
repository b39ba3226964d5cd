/*
 * Models a reviewable catalog entry mapped to the ITEM table, where subclasses share one table and
 * are told apart by the ITEM_TYPE column; a named query matches titles with LIKE. Public getters
 * and setters validate input and then call per-attribute tracked accessors. These first ask
 * whether the attribute is in the current fetch group and hand it to EntityManagerImpl if not, and
 * the setters also report the change to the registered listener before writing. _persistence_get
 * and _persistence_set read and write fields directly by name, with no such checks. The rating
 * lives only in memory: addReview keeps it as a running mean and calculateRating rebuilds it after
 * loading.
 */
package examples.ejb.ejb30.domain;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.PostLoad;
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

@NamedQuery(name = "Item.findByTitle", query = "SELECT i FROM Item i WHERE i.title LIKE :title")
@Entity
@Table(name = "ITEM")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "ITEM_TYPE", discriminatorType = DiscriminatorType.STRING,
        length = 8)
public class Item implements Serializable, Cloneable, PersistenceWeaved, PersistenceEntity, PersistenceObject,
        FetchGroupTracker, PersistenceWeavedFetchGroups, ChangeTracker, PersistenceWeavedChangeTracking {
    
    /**
     * The id stays 0 until the provider assigns one, and equals and hashCode see that 0 as well.
     */
    @Id
    @Column(name = "ITEM_ID")
    @GeneratedValue    
    private int id;
    
    @Column
    private String title;
    
    /**
     * The rating is not stored in ITEM and gets a value only through addReview and
     * calculateRating, so a fresh Item reports 0 until reviews are added or loaded.
     */
    @Transient
    private float rating;
    
    @ManyToOne(cascade = CascadeType.PERSIST)
    @JoinColumn(name = "ARTIST")
    private Artist artist;
    
    /**
     * Review owns the link through its reviewed attribute. All operations cascade to reviews, and
     * loaded lists come sorted with the newest createdDate first.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "reviewed")
    @OrderBy(value="createdDate DESC")
    private List<Review> reviews;    
    
    /**
     * Rows in ITEM_REVIEWER pair this item's ITEM_ID with the reviewer's NAME key.
     */
    @ManyToMany
    @JoinTable(
        name="ITEM_REVIEWER",
        joinColumns = @JoinColumn(name = "ITEM_ID", referencedColumnName = "ITEM_ID"),
        inverseJoinColumns = @JoinColumn(name ="REVIEWER_NAME", referencedColumnName = "NAME")
    )
    private List<Reviewer> watchers;
    
    static final long serialVersionUID = 194773866865913433L;
    
    /**
     * Transient fields are skipped by Java serialization; they hold per-session state such as the
     * cached key, the listener and the session.
     */
    protected transient Object _persistence_primaryKey;
    
    protected transient PropertyChangeListener _persistence_listener;
    
    /**
     * This field is not Java-transient, so it survives serialization, but JPA does not map it and
     * JAXB does not bind it.
     */
    @Transient
    @XmlTransient
    protected FetchGroup _persistence_fetchGroup;
    
    protected transient boolean _persistence_shouldRefreshFetchGroup;
    
    protected transient Session _persistence_session;
    
    protected Item() {
    }
    
    public Item(String title) {
    	this.title = title;
    }
    
    public int getId() {
        return _persistence_get_id();
    }
    
    public String getTitle() {
        return _persistence_get_title();
    }
    
    public void setTitle(String title) {
        // Blank strings count as empty, so "  " is rejected like null and the title is left
        // unchanged.
        if (title == null || title.trim().length() == 0)
            throw new IllegalArgumentException("null or empty title not allowed");
        _persistence_set_title(title);
    }
    
    public float getRating() {
        return rating;
    }
    
    public Artist getArtist() {
        return _persistence_get_artist();
    }
    
    public void setArtist(Artist artist) {
        if (artist == null)
            throw new IllegalArgumentException("null Artist for " + this);
        _persistence_set_artist(artist);
    }
    
    public List<Review> getReviews() {
        return _persistence_get_reviews();
    }

    private void setReviews(List<Review> reviews) {
        _persistence_set_reviews(reviews);
    }
    
    /**
     * Returns false without touching any state for a null review or for one whose reviewed item is
     * not equal to this one, meaning another class or another id.
     */
    public boolean addReview(Review r) {
        if (r == null)
            return false;
        if (!this.equals(r.getReviewed()))
            return false;
        if (this.getReviews() == null) {
            this.setReviews(new ArrayList<Review>());
        }
        // The count is taken before adding so that the old reviews keep their weight: a rating of
        // 4.0 over 2 reviews plus a new review of 1 gives (4.0*2+1)/3 = 3.0.
        int ratedBy = this.getReviews().size();
        this.rating = 
            (this.rating * ratedBy + r.getRating()) / (ratedBy + 1);
        // Inserting at index 0 keeps the newest first, matching the descending createdDate order
        // of loaded lists.
        this.getReviews().add(0, r);
        return true;
    }

    public List<Reviewer> getWatchers() {
        return _persistence_get_watchers();
    }
    
    /**
     * The list is created on first use. The same reviewer can be added twice, and the Reviewer
     * object itself is not changed here.
     */
    public void addWatchers(Reviewer reviewer) {
        if (_persistence_get_watchers() == null) {
            _persistence_set_watchers(new ArrayList<Reviewer>());
        }
        _persistence_get_watchers().add(reviewer);
    }

    //JPA callback of PostLoad type
    @PostLoad()
    public void calculateRating() {
        // This runs after the provider loads the entity. With no reviews the rating keeps its
        // prior value, which is 0 for a newly built instance.
        if (this.getReviews() == null || 
            this.getReviews().isEmpty()) 
                return;
        float totalRating = 0;
        for (Review r : this.getReviews()) {
            totalRating += r.getRating(); 
        }
        // Takes the plain mean over the loaded list, so ratings 3, 4 and 5 give 12/3 = 4.0.
        this.rating = totalRating / this.getReviews().size();
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Requires the exact same runtime class, so a Book and a Movie with equal ids are not
        // equal.
        if (o == null || this.getClass() != o.getClass())
            return false;
            
        final Item item = (Item) o;
    
        // Compares ids through the tracked getter, so an unfetched id goes through the fetch check
        // first. Two unsaved items of one class both hold 0 and compare equal.
        return _persistence_get_id() == item._persistence_get_id();
    }
    
    @Override
    public int hashCode() {
        return _persistence_get_id();
    }
    
    /**
     * Clears the tracking state that a clone must not share with its source; the shouldRefresh
     * flag and all mapped field values are kept.
     */
    public Object _persistence_post_clone() {
        _persistence_listener = null;
        _persistence_fetchGroup = null;
        _persistence_session = null;
        _persistence_primaryKey = null;
        return this;
    }
    
    /**
     * Object.clone copies fields one by one, so the clone shares the same reviews and watchers
     * list instances.
     */
    public Object _persistence_shallow_clone() {
        try {
            return super.clone();
        } catch (Throwable exception) {
            // rethrowUnchecked never returns normally; writing throw lets the catch block end
            // without a return value.
            throw rethrowUnchecked(exception);
        }
    }
    
    /**
     * The cached key is separate from the id field and stays null until _persistence_setId stores
     * one.
     */
    public Object _persistence_getId() {
        return _persistence_primaryKey;
    }
    
    public void _persistence_setId(Object primaryKey) {
        _persistence_primaryKey = primaryKey;
    }
    
    /**
     * Ignores its argument and returns an empty Item made through the protected constructor.
     */
    public Object _persistence_new(PersistenceObject object) {
        return new Item();
    }
    
    // Attribute names are interned, so they are compared by identity.
    public Object _persistence_get(String attribute) {
        if (attribute == "id")
            return id;
        if (attribute == "reviews")
            return reviews;
        if (attribute == "title")
            return title;
        if (attribute == "artist")
            return artist;
        if (attribute == "watchers")
            return watchers;
        // Unknown names, including rating, yield null.
        return null;
    }
    
    /**
     * Writes fields directly, without fetch checks or listener events, and silently ignores names
     * it does not know.
     */
    public void _persistence_set(String attribute, Object value) {
        if (attribute == "id") {
            // A null value throws NullPointerException on unboxing.
            id = (Integer) value;
            return;
        }
        if (attribute == "reviews") {
            reviews = (List) value;
            return;
        }
        if (attribute == "title") {
            title = (String) value;
            return;
        }
        if (attribute == "artist") {
            artist = (Artist) value;
            return;
        }
        if (attribute == "watchers") {
            watchers = (List) value;
            return;
        }
    }
    
    public int _persistence_get_id() {
        // Every tracked getter follows this order: confirm the attribute is fetched, then read the
        // field.
        _persistence_checkFetched("id");
        return id;
    }
    
    public void _persistence_set_id(int id) {
        // Every tracked setter checks the fetch group, then reports the old and new values, and
        // only then writes, so a listener sees the event while the field still holds the old
        // value.
        _persistence_checkFetchedForSet("id");
        _persistence_propertyChange("id", new Integer(this.id), new Integer(id));
        this.id = id;
    }
    
    public List _persistence_get_reviews() {
        _persistence_checkFetched("reviews");
        return reviews;
    }
    
    public void _persistence_set_reviews(List reviews) {
        _persistence_checkFetchedForSet("reviews");
        _persistence_propertyChange("reviews", this.reviews, reviews);
        this.reviews = reviews;
    }
    
    public String _persistence_get_title() {
        _persistence_checkFetched("title");
        return title;
    }
    
    public void _persistence_set_title(String title) {
        _persistence_checkFetchedForSet("title");
        _persistence_propertyChange("title", this.title, title);
        this.title = title;
    }
    
    public Artist _persistence_get_artist() {
        _persistence_checkFetched("artist");
        return artist;
    }
    
    public void _persistence_set_artist(Artist artist) {
        _persistence_checkFetchedForSet("artist");
        _persistence_propertyChange("artist", this.artist, artist);
        this.artist = artist;
    }
    
    public List _persistence_get_watchers() {
        _persistence_checkFetched("watchers");
        return watchers;
    }
    
    public void _persistence_set_watchers(List watchers) {
        _persistence_checkFetchedForSet("watchers");
        _persistence_propertyChange("watchers", this.watchers, watchers);
        this.watchers = watchers;
    }
    
    public PropertyChangeListener _persistence_getPropertyChangeListener() {
        return _persistence_listener;
    }
    
    public void _persistence_setPropertyChangeListener(PropertyChangeListener listener) {
        _persistence_listener = listener;
    }
    
    /**
     * Events go out only when a listener is set and the two references differ, so equal values
     * held in distinct objects still count as a change.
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
    
    /**
     * The method has no body, so calling it leaves the fetch group as it is.
     */
    public void _persistence_resetFetchGroup() {
    }
    
    public boolean _persistence_isAttributeFetched(String attribute) {
        // A null fetch group means the whole object is loaded, so every attribute counts as
        // fetched.
        return _persistence_fetchGroup == null || _persistence_fetchGroup.containsAttributeInternal(attribute);
    }
    
    public void _persistence_checkFetched(String attribute) {
        // EntityManagerImpl receives the entity and the attribute name before the field is read.
        if (!_persistence_isAttributeFetched(attribute))
            EntityManagerImpl.processUnfetchedAttribute(this, attribute);
    }
    
    public void _persistence_checkFetchedForSet(String attribute) {
        // The set path uses its own EntityManagerImpl entry, called before the old value is
        // captured for the change event.
        if (!_persistence_isAttributeFetched(attribute))
            EntityManagerImpl.processUnfetchedAttributeForSet(this, attribute);
    }
    
    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
