/*
 * One test a job of the catalog, run through the "catalog" persistence unit as its users open it:
 * EclipseLink on the embedded Derby database. Each test reads back in a new EntityManager after
 * the shared cache is cleared, so what it sees came from the database.
 */
package examples.ejb.ejb30.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.eclipse.persistence.jpa.JpaHelper;
import org.eclipse.persistence.queries.FetchGroup;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import examples.ejb.ejb30.CatalogExample;

/**
 * The tests share one factory and database, so each uses titles and names of its own. That way a
 * pattern such as "Pattern%" matches only its own rows.
 */
public class CatalogJobsTest {
    
    /**
     * Opened once before all tests and closed once after them.
     */
    private static EntityManagerFactory emf;
    
    @BeforeClass
    public static void open() {
        emf = Persistence.createEntityManagerFactory("catalog");
    }
    
    @AfterClass
    public static void close() {
        emf.close();
    }
    
    /**
     * Only the items are persisted; the artist reaches the database through them. All three share
     * one artist instance.
     */
    @Test
    public void itemsOfEachSubclassArePersistedWithTheirArtistAndComeBackAsThatSubclass() {
        Artist artist = new Artist("Cascaded Artist");
        Book book = new Book("Stored book");
        book.setArtist(artist);
        book.setPageCount(120);
        Movie movie = new Movie("Stored movie");
        movie.setArtist(artist);
        movie.setDuration(100);
        Music music = new Music("Stored music");
        music.setArtist(artist);
        music.setDuration(4);
        persist(book, movie, music);
        assertNotEquals(0, book.getId());
        // A book and a movie get different ids, so ids are not reused across Item subclasses.
        assertNotEquals(book.getId(), movie.getId());
        
        EntityManager em = reopen();
        Item item = em.find(Item.class, book.getId());
        assertTrue(item instanceof Book);
        assertEquals("Stored book", item.getTitle());
        assertEquals(120, ((Book) item).getPageCount());
        // The loaded artist is a new instance and matches only because people are equal by class
        // and name.
        assertEquals(artist, item.getArtist());
        assertEquals(Integer.valueOf(100), ((Movie) em.find(Item.class, movie.getId())).getDuration());
        assertEquals(Integer.valueOf(4), ((Music) em.find(Item.class, music.getId())).getDuration());
        // Reads the type column directly to check that Music rows are stored as MUSIC.
        assertEquals("MUSIC", em.createNativeQuery("SELECT ITEM_TYPE FROM ITEM WHERE ITEM_ID = ?")
                .setParameter(1, music.getId()).getSingleResult());
        em.close();
    }
    
    @Test
    public void findByTitleReturnsTheMatchingItemsOfEverySubclass() {
        Artist artist = new Artist("Pattern Artist");
        // "Other film" shares the artist but not the prefix, so it must be left out of the result.
        Item[] items = { new Book("Pattern book"), new Music("Pattern song"), new Movie("Other film") };
        for (Item item : items)
            item.setArtist(artist);
        persist((Object[]) items);
        
        EntityManager em = reopen();
        // A set makes the check independent of the order in which the query returns rows.
        HashSet<String> titles = new HashSet<String>();
        for (Item item : em.createNamedQuery("Item.findByTitle", Item.class)
                .setParameter("title", "Pattern%").getResultList())
            titles.add(item.getTitle());
        assertEquals(new HashSet<String>(Arrays.asList("Pattern book", "Pattern song")), titles);
        em.close();
    }
    
    @Test
    public void reviewsArePersistedByCascadeAndLoadNewestFirstWithTheirMean() throws Exception {
        Book book = new Book("Reviewed book");
        book.setArtist(new Artist("Reviewed Artist"));
        book.addReview(new Review(book, 2));
        // Gives the second review a later createdDate, so newest-first puts the rating of 5 first.
        // The mean is (2 + 5) / 2 = 3.5.
        Thread.sleep(20);
        book.addReview(new Review(book, 5));
        // One persist of the book stores its artist and both reviews.
        persist(book);
        
        EntityManager em = reopen();
        Item loaded = em.find(Item.class, book.getId());
        List<Review> reviews = loaded.getReviews();
        assertEquals(2, reviews.size());
        assertEquals(5, reviews.get(0).getRating());
        assertEquals(2, reviews.get(1).getRating());
        assertEquals(3.5f, loaded.getRating(), 0.0001f);
        em.close();
    }
    
    @Test
    public void watchersAreStoredAndLoaded() {
        Reviewer reviewer = new Reviewer("Watching Reviewer");
        Movie movie = new Movie("Watched movie");
        movie.setArtist(new Artist("Watched Artist"));
        movie.addWatchers(reviewer);
        // The reviewer is persisted explicitly, since watchers are not stored through the movie.
        persist(reviewer, movie);
        
        EntityManager em = reopen();
        List<Reviewer> watchers = em.find(Item.class, movie.getId()).getWatchers();
        assertEquals(1, watchers.size());
        assertEquals(reviewer, watchers.get(0));
        em.close();
    }
    
    @Test
    public void artistsAndReviewersAreKeptInTheirOwnTablesByName() {
        persist(new Artist("Table Artist"), new Reviewer("Table Reviewer"));
        
        EntityManager em = reopen();
        assertNotNull(em.find(Artist.class, "Table Artist"));
        assertNotNull(em.find(Reviewer.class, "Table Reviewer"));
        // The artist's name is not found as a Reviewer, so the two kinds of person are looked up
        // apart.
        assertNull(em.find(Reviewer.class, "Table Artist"));
        assertEquals("Table Reviewer", em.createNativeQuery("SELECT NAME FROM REVIEWER WHERE NAME = ?")
                .setParameter(1, "Table Reviewer").getSingleResult());
        em.close();
    }
    
    @Test
    public void aSetterChangeOnALoadedItemIsWrittenOnCommit() {
        Book book = new Book("Before change");
        book.setArtist(new Artist("Changing Artist"));
        persist(book);
        
        EntityManager em = reopen();
        em.getTransaction().begin();
        Item loaded = em.find(Item.class, book.getId());
        // The item is managed, so the change is written at commit without a merge.
        loaded.setTitle("After change");
        em.getTransaction().commit();
        em.close();
        
        em = reopen();
        assertEquals("After change", em.find(Item.class, book.getId()).getTitle());
        em.close();
    }
    
    @Test
    public void anAttributeOutsideTheFetchGroupIsLoadedWhenRead() {
        Book book = new Book("Partly fetched");
        book.setArtist(new Artist("Unfetched Artist"));
        persist(book);
        
        EntityManager em = reopen();
        FetchGroup group = new FetchGroup();
        group.addAttribute("title");
        group.addAttribute("reviews");
        Item loaded = em.createNamedQuery("Item.findByTitle", Item.class)
                .setParameter("title", "Partly fetched")
                .setHint("eclipselink.fetch-group", group).getSingleResult();
        assertFalse(loaded._persistence_isAttributeFetched("artist"));
        // _persistence_get skips the fetch check and shows the raw field still empty, while
        // getArtist goes through the check and loads it.
        assertNull(loaded._persistence_get("artist"));
        assertEquals("Unfetched Artist", loaded.getArtist().getName());
        em.close();
    }
    
    @Test
    public void theExamplePrintsTheItemsItStoredAndFound() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer. The finally block restores System.out
        // even if the example throws.
        System.setOut(new PrintStream(printed, true));
        try {
            CatalogExample.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // 4.5 is the mean of the example's reviews of 4 and 5. Passing the output as the message
        // shows it on failure.
        assertTrue(printed.toString(), printed.toString().contains(
                "Book \"Tales of the Sea\" by Ada Writer, rating 4.5 from 2 reviews, watched by 1"));
        assertTrue(printed.toString(), printed.toString().contains("Movie \"Tales of the River\""));
    }
    
    /**
     * One transaction per call; the manager is closed afterwards, so the passed entities end up
     * detached.
     */
    private static void persist(Object... entities) {
        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        for (Object entity : entities)
            em.persist(entity);
        em.getTransaction().commit();
        em.close();
    }
    
    private static EntityManager reopen() {
        // Clears the shared cache of the factory's session. Without this, find could return cached
        // objects instead of reading rows from the database.
        JpaHelper.getServerSession(emf).getIdentityMapAccessor().initializeAllIdentityMaps();
        return emf.createEntityManager();
    }
}
