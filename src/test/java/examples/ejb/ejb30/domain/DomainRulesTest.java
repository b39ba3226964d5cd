/*
 * The rules the catalog's jobs rest on, checked on the entities alone: the running mean and the
 * refusals of Item.addReview, the setters' refusals, and equality of items and of people.
 */
package examples.ejb.ejb30.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Entities are built with new only; no persistence unit is opened.
 */
public class DomainRulesTest {
    
    @Test
    public void addReviewKeepsARunningMeanNewestFirstAndRefusesForeignReviews() {
        Book book = new Book("Rules");
        assertTrue(book.addReview(new Review(book, 4)));
        assertTrue(book.addReview(new Review(book, 5)));
        Review newest = new Review(book, 1);
        assertTrue(book.addReview(newest));
        // After 4 and 5 the mean is 4.5, and adding 1 gives (4.5 × 2 + 1) / 3 = 10/3.
        assertEquals((4.5f * 2 + 1) / 3, book.getRating(), 0.0001f);
        // The review added last comes back at index 0.
        assertSame(newest, book.getReviews().get(0));
        
        float before = book.getRating();
        assertFalse(book.addReview(null));
        assertFalse(book.addReview(new Review(new Movie("Other class"), 1)));
        Book otherBook = new Book("Other id");
        // Sets the id without persisting. book keeps id 0, so 7 makes the two books differ only by
        // id.
        otherBook._persistence_set("id", 7);
        assertFalse(book.addReview(new Review(otherBook, 1)));
        // An exact compare: the refused reviews must not have touched the mean at all.
        assertEquals(before, book.getRating(), 0f);
        assertEquals(3, book.getReviews().size());
    }
    
    @Test
    public void settersRefuseBadValuesAndKeepTheOldOnes() {
        Artist artist = new Artist("Kept");
        Book book = new Book("Kept title");
        book.setArtist(artist);
        book.setPageCount(10);
        Movie movie = new Movie("Film");
        movie.setDuration(90);
        Music music = new Music("Song");
        music.setDuration(3);
        
        // Each refusal must throw IllegalArgumentException and leave the value set above in place.
        expectRefused(() -> book.setTitle("  "));
        expectRefused(() -> book.setArtist(null));
        expectRefused(() -> book.setPageCount(-1));
        expectRefused(() -> movie.setDuration(-1));
        expectRefused(() -> music.setDuration(-1));
        expectRefused(() -> artist.setName(" "));
        
        assertEquals("Kept title", book.getTitle());
        assertSame(artist, book.getArtist());
        assertEquals(10, book.getPageCount());
        assertEquals(Integer.valueOf(90), movie.getDuration());
        assertEquals(Integer.valueOf(3), music.getDuration());
        assertEquals("Kept", artist.getName());
    }
    
    @Test
    public void itemsAreEqualByClassAndIdAndPeopleByClassAndName() {
        Book book = new Book("One");
        Book sameId = new Book("Two");
        Book otherId = new Book("Three");
        otherId._persistence_set("id", 3);
        // Both books are unpersisted with id 0, so they are equal despite different titles.
        assertEquals(book, sameId);
        assertNotEquals(book, otherId);
        // Same id 0 but a different class, so not equal.
        assertNotEquals(book, new Movie("One"));
        
        assertEquals(new Artist("Ann"), new Artist("Ann"));
        assertEquals(new Artist("Ann").hashCode(), new Artist("Ann").hashCode());
        assertNotEquals(new Artist("Ann"), new Artist("Bob"));
        // The same name in a different Person subclass is not equal.
        assertNotEquals(new Artist("Ann"), new Reviewer("Ann"));
    }
    
    private static void expectRefused(Runnable change) {
        try {
            change.run();
            // The AssertionError from fail is not an IllegalArgumentException, so it escapes the
            // catch and fails the test.
            fail("change was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
