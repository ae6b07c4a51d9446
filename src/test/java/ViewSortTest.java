/*
 * Opens the ledger on the data from LedgerTest.fill and applies each View/Sort entry, comparing
 * the listed amounts. The sums at the end of each array follow the visible rows. In full views,
 * 11000 is the cleared total and 7250 the grand total, 10000 + 2000 − 4250 + 500 − 1000.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** Job 7: View/Sort in the ledger. */
public class ViewSortTest {
	/** Picks View/Sort, then each entry in turn, and returns the ledger's amounts. */
	private static int[] view(String... entries) throws Exception {
		Phone.command("View/Sort...");
		for (int i = 0; i < entries.length; i++) {
			// Entries after the first answer the follow-up list, such as the type or description
			// to show.
			Phone.select(entries[i]);
		}
		return LedgerTest.amounts();
	}

	@Test
	public void sortsFiltersAndCancel() throws Exception {
		LedgerTest.fill();
		Phone.menu(1);
		assertArrayEquals(new int[] {10000, 2000, -4250, 500, -1000, 11000, 7250}, view("Sort Type"));
		assertArrayEquals(new int[] {10000, -1000, 500, -4250, 2000, 11000, 7250}, view("Sort Description"));
		assertArrayEquals(new int[] {-1000, 500, 2000, -4250, 10000, 11000, 7250}, view("Sort Date"));
		// Cleared rows are −1000, 2000 and 10000, which sum to 11000.
		assertArrayEquals(new int[] {-1000, 2000, 10000, 11000}, view("Cleared"));
		// Pending rows sum to 500 − 4250 = −3750, and credits to 12500.
		assertArrayEquals(new int[] {500, -4250, -3750}, view("Pending"));
		assertArrayEquals(new int[] {500, 2000, 10000, 12500}, view("Credits"));
		assertArrayEquals(new int[] {-1000, -4250, -5250}, view("Debits"));
		assertArrayEquals(new int[] {-4250, -4250}, view("Single Type", "Check"));
		assertArrayEquals(new int[] {500, 500}, view("Single Description", "gift"));
		Phone.command("View/Sort...");
		Phone.select("Between Dates");
		// The between-dates range drops the cleared sum and keeps the grand total.
		Phone.date(-1);
		assertArrayEquals(new int[] {-1000, 500, 2000, -4250, 10000, 7250}, LedgerTest.amounts());
		Phone.command("View/Sort...");
		// Cancel leaves the previous view in place.
		Phone.command("Cancel");
		assertArrayEquals(new int[] {-1000, 500, 2000, -4250, 10000, 7250}, LedgerTest.amounts());
	}
}
