/*
 * The one short example of the catalog domain model: opens the "catalog" persistence unit,
 * persists an Artist with a Book and a Movie, two reviews and a watcher, then finds the items by
 * title in a new EntityManager and prints what came back.
 */
package examples.ejb.ejb30;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import examples.ejb.ejb30.domain.Artist;
import examples.ejb.ejb30.domain.Book;
import examples.ejb.ejb30.domain.Item;
import examples.ejb.ejb30.domain.Movie;
import examples.ejb.ejb30.domain.Review;
import examples.ejb.ejb30.domain.Reviewer;

public class CatalogExample {
    
    public static void main(String[] args) {
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("catalog");
        try {
            Artist artist = new Artist("Ada Writer");
            Book book = new Book("Tales of the Sea");
            book.setArtist(artist);
            book.setPageCount(320);
            book.addReview(new Review(book, 4));
            book.addReview(new Review(book, 5));
            Reviewer reader = new Reviewer("Rob Reader");
            book.addWatchers(reader);
            Movie movie = new Movie("Tales of the River");
            movie.setArtist(artist);
            movie.setDuration(95);
            
            EntityManager em = emf.createEntityManager();
            em.getTransaction().begin();
            // Watchers are not cascaded, so the reviewer is persisted on its own.
            em.persist(reader);
            em.persist(book);
            em.persist(movie);
            em.getTransaction().commit();
            em.close();
            
            em = emf.createEntityManager();
            List<Item> found = em.createNamedQuery("Item.findByTitle", Item.class)
                    .setParameter("title", "Tales of%").getResultList();
            for (Item item : found) {
                System.out.println(item.getClass().getSimpleName() + " \"" + item.getTitle() + "\" by "
                        + item.getArtist().getName() + ", rating " + item.getRating() + " from "
                        + item.getReviews().size() + " reviews, watched by " + item.getWatchers().size());
            }
            em.close();
        } finally {
            emf.close();
        }
    }
}
