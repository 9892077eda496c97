/*
 * Unit-tests Catalog and Volume without Android. A catalog is empty until categories and a load
 * time are set. Once a category is selected, emptiness follows that category's volume. A cleared
 * Volume goes back to its unloaded first state.
 */
package cn.dalrorix.spireader.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CatalogTest {

    @Test
    public void catalogIsEmptyUntilCategoriesAndThenTheSelectedBooksAreLoaded() {
        Catalog catalog = new Catalog();
        assertTrue(catalog.isEmpty());
        catalog.addCategory(new Category());
        catalog.addCategory(new Category());
        // Categories alone are not enough; the load time is set too before isEmpty turns false.
        catalog.setLoadTime(1);
        assertFalse(catalog.isEmpty());
        assertEquals(2, catalog.categoryCount());

        // After selection, emptiness is judged by the selected volume, which has no books or load
        // time yet.
        catalog.select(1);
        assertTrue(catalog.isEmpty());
        Volume books = catalog.selectedVolume();
        // The volume is the object stored for that category, so a later select returns the same
        // books.
        assertSame(books, catalog.volumeOf(catalog.categoryAt(1)));
        books.addBook(new Chapter());
        books.setLoadTime(2);
        assertFalse(catalog.isEmpty());
        assertEquals(1, catalog.selectedBookCount());

        // Clearing the selection reports zero books but keeps the volume, as the reselect below
        // shows.
        catalog.clearSelection();
        assertEquals(0, catalog.selectedBookCount());
        catalog.select(1);
        assertSame(books, catalog.selectedVolume());
        assertFalse(catalog.isEmpty());
    }

    @Test
    public void clearedVolumeStartsAgainFromItsFirstPage() {
        Volume volume = new Volume();
        volume.addBook(new Chapter());
        volume.bumpVersion();
        volume.setLoadTime(5);
        assertFalse(volume.isUnloaded());

        // Clearing drops the books, resets the version from 1 to 0 and marks the volume unloaded
        // again.
        volume.clear();
        assertEquals(0, volume.bookCount());
        assertEquals(0, volume.getVersion());
        assertTrue(volume.isUnloaded());
    }
}
