/*
 * Checks TransactionFilter against transaction records serialized with toBytes, the form in which
 * the stores keep them. The first test covers filters built from two ints, where the first picks
 * the kind of test and the second its value. The second test covers a date range whose end day
 * counts in full.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** The ledger's filters. */
public class TransactionFilterTest {
	/**
	 * Builds a Transaction and returns its bytes, because matches reads stored records rather than
	 * objects.
	 */
	private static byte[] record(int amount, boolean cleared, String invoice, int category, int descriptionId, Date date) {
		Transaction transaction = new Transaction(amount, category, descriptionId);
		transaction.setCleared(cleared);
		transaction.setInvoice(invoice);
		transaction.setDate(date);
		return transaction.toBytes();
	}

	@Test
	public void eachFilterMatchesItsRecords() {
		Date now = new Date();
		// The first record is an uncleared debit of -100 in category 4 with description 6. The
		// second is a cleared record of 0 in category 5 with description 7.
		byte[] pendingDebit = record(-100, false, "", 4, 6, now);
		byte[] clearedCredit = record(0, true, "", 5, 7, now);
		// Kind 0 tests the cleared flag: 1 matches cleared records and 0 matches pending ones.
		assertTrue(new TransactionFilter(0, 1).matches(clearedCredit));
		assertFalse(new TransactionFilter(0, 1).matches(pendingDebit));
		assertTrue(new TransactionFilter(0, 0).matches(pendingDebit));
		// Kind 2 splits by sign, and an amount of 0 falls on the credit side.
		assertTrue(new TransactionFilter(2, 1).matches(clearedCredit));
		assertFalse(new TransactionFilter(2, 1).matches(pendingDebit));
		assertTrue(new TransactionFilter(2, 0).matches(pendingDebit));
		assertFalse(new TransactionFilter(2, 0).matches(clearedCredit));
		// Kind 4 matches on category and kind 5 on description id.
		assertTrue(new TransactionFilter(4, 4).matches(pendingDebit));
		assertFalse(new TransactionFilter(4, 4).matches(clearedCredit));
		assertTrue(new TransactionFilter(5, 7).matches(clearedCredit));
		assertFalse(new TransactionFilter(5, 7).matches(pendingDebit));
		// Kind 9 matches nothing here.
		assertFalse(new TransactionFilter(9, 0).matches(clearedCredit));
	}

	@Test
	public void dateRangeTakesInTheWholeEndDay() {
		Calendar day = Calendar.getInstance();
		day.set(2008, Calendar.MARCH, 5, 0, 0, 0);
		day.set(Calendar.MILLISECOND, 0);
		Date start = day.getTime();
		day.set(Calendar.DATE, 9);
		TransactionFilter filter = new TransactionFilter(start, day.getTime());
		assertTrue(filter.matches(record(1, true, "", 3, 3, start)));
		day.set(Calendar.HOUR_OF_DAY, 23);
		day.set(Calendar.MINUTE, 59);
		assertTrue(filter.matches(record(1, true, "", 3, 3, day.getTime())));
		day.add(Calendar.MINUTE, 1);
		assertFalse(filter.matches(record(1, true, "", 3, 3, day.getTime())));
		assertFalse(filter.matches(record(1, true, "", 3, 3, new Date(start.getTime() - 1))));
	}
}
