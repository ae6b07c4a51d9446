/*
 * Tests the app's record comparators and SortedLinkedList directly, without the emulator. "misc"
 * sorts last by name, balance entries (category and description id -2 to 0) sort before others by
 * type and name, and the date order is set by DateComparator.ascending. That flag is static and
 * shared, so it is set back to true after each test.
 */
import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;

import org.junit.After;
import org.junit.Test;

/** The orders of names, types, descriptions and dates, and the in-memory sorted list. */
public class OrderTest {
	/**
	 * Every record here has amount 100, and only the time, category and description id vary.
	 */
	private static Transaction on(long time, int category, int descriptionId) {
		Transaction transaction = new Transaction(100, category, descriptionId);
		transaction.setDate(new Date(time));
		return transaction;
	}

	@After
	public void latestFirst() {
		DateComparator.ascending = true;
	}

	@Test
	public void miscSortsLast() {
		NameComparator names = new NameComparator();
		// Names compare as raw bytes, but misc follows everything, even "zoo".
		assertEquals(RecordComparator.FOLLOWS, names.compare("misc".getBytes(), "zoo".getBytes()));
		assertEquals(RecordComparator.PRECEDES, names.compare("zoo".getBytes(), "misc".getBytes()));
		assertEquals(RecordComparator.PRECEDES, names.compare("auto".getBytes(), "gift".getBytes()));
		RecordNameComparator types = new RecordNameComparator();
		// The same misc rule holds for serialized type records, whatever the second argument of
		// serialize.
		assertEquals(RecordComparator.FOLLOWS, types.compare(ItemType.serialize("misc", false), ItemType.serialize("Zip", true)));
		assertEquals(RecordComparator.PRECEDES, types.compare(ItemType.serialize("Zip", true), ItemType.serialize("misc", false)));
		assertEquals(RecordComparator.PRECEDES, types.compare(ItemType.serialize("ATM", true), ItemType.serialize("Cash", true)));
	}

	@Test
	public void balanceEntriesSortFirstByTypeAndDescription() {
		// Each of -2, -1 and 0 marks a balance entry.
		for (int special = -2; special <= 0; special++) {
			Transaction balance = on(0, special, special);
			Transaction other = on(0, 5, 5);
			assertEquals(RecordComparator.PRECEDES, CategoryComparator.compareRecords(balance, other));
			assertEquals(RecordComparator.FOLLOWS, CategoryComparator.compareRecords(other, balance));
			assertEquals(RecordComparator.PRECEDES, NameSortComparator.compareByName(balance, other));
			assertEquals(RecordComparator.FOLLOWS, NameSortComparator.compareByName(other, balance));
		}
	}

	@Test
	public void datesLatestFirstOrEarliestFirst() {
		Transaction early = on(1000, 3, 3);
		Transaction late = on(2000, 3, 3);
		Transaction balance = on(3000, 0, 0);
		// With ascending true the later record comes first, and the balance entry comes after a
		// regular one even though its date is later.
		DateComparator.ascending = true;
		assertEquals(RecordComparator.PRECEDES, DateComparator.compareByDate(late, early));
		assertEquals(RecordComparator.FOLLOWS, DateComparator.compareByDate(early, late));
		assertEquals(RecordComparator.FOLLOWS, DateComparator.compareByDate(balance, early));
		// Equal times compare equivalent whatever the category.
		assertEquals(RecordComparator.EQUIVALENT, DateComparator.compareByDate(early, on(1000, 4, 4)));
		// With ascending false the earlier record comes first, and the balance entry moves to the
		// front.
		DateComparator.ascending = false;
		assertEquals(RecordComparator.PRECEDES, DateComparator.compareByDate(early, late));
		assertEquals(RecordComparator.FOLLOWS, DateComparator.compareByDate(late, early));
		assertEquals(RecordComparator.PRECEDES, DateComparator.compareByDate(balance, early));
		// compare decodes byte records made by toBytes and gives the same result as compareByDate.
		assertEquals(RecordComparator.FOLLOWS, new DateComparator().compare(late.toBytes(), early.toBytes()));
	}

	@Test
	public void sortedListDrainsInOrder() {
		long[] times = {5, 9, 1, 7, 3, 9, 2, 8};
		SortedLinkedList list = new SortedLinkedList(1);
		for (int i = 0; i < times.length; i++) {
			list.add(new RecordNode(on(times[i], 3, 3)));
		}
		list.add(new RecordNode(on(4, 0, 0)));
		Vector drained = list.drain();
		// Latest first with both 9s kept, and the category-0 record last despite its time of 4.
		long[] expected = {9, 9, 8, 7, 5, 3, 2, 1, 4};
		assertEquals(expected.length, drained.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], ((Transaction) drained.elementAt(i)).getDate().getTime());
		}
	}
}
