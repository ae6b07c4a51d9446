/*
 * Drives the ledger canvas's commands: Edit, Delete, Add, Mark as Cleared and Merge Cleared. After
 * each step, the test checks the rows and the two summary rows, read through LedgerTest's
 * reflective helpers. The selection is moved with the 2 and 8 keys, and each command acts on the
 * selected row.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.junit.Test;

/** Job 6: the ledger's commands. */
public class LedgerCommandsTest {
	/**
	 * Rows are read from the canvas's private "rows" Vector; the last two entries are the
	 * summaries.
	 */
	private static Object row(int i) throws Exception {
		return ((Vector) LedgerTest.ledger("rows")).elementAt(i);
	}

	/** Moves the selection to row i with the keys 2 and 8. */
	private static void to(int i) throws Exception {
		while (LedgerTest.selected() < i) {
			Phone.key('8');
		}
		while (LedgerTest.selected() > i) {
			Phone.key('2');
		}
	}

	@Test
	public void editAddDeleteMarkMergeAndMain() throws Exception {
		LedgerTest.fill();
		Phone.menu(1);
		// Rows: -10.00 Fee, 5.00 Credit (pending), 20.00 ATM, -42.50 Check (pending), 100.00 opening.
		to(3);
		// Row 3 is the pending check of -4250. '*' drops a digit to make -425, and the following
		// screens change its date, type, cleared state, invoice and description.
		Phone.command("Edit");
		Phone.key('*');
		Phone.command("Ok");
		Calendar day = Phone.date(-40);
		Phone.choose("Cash");
		Phone.choose("Cleared");
		Phone.type("1002");
		Phone.choose("utilities");
		// Actual is 11000 - 425 = 10575 now that the check is cleared. Available is 7250 + 4250 -
		// 425 = 11075.
		assertArrayEquals(new int[] {-1000, 500, 2000, -425, 10000, 10575, 11075}, LedgerTest.amounts());
		Object edited = row(3);
		assertEquals("1002", Phone.call(edited, "getInvoice"));
		assertEquals(Boolean.TRUE, Phone.call(edited, "isCleared"));
		assertEquals(day.get(Calendar.DATE), dayOf((Date) Phone.call(edited, "getDate")));

		// Deleting the check gives actual 10000 + 2000 - 1000 = 11000 and available 11500 with the
		// pending credit.
		Phone.command("Delete");
		assertEquals("Delete Transaction", Phone.title());
		Phone.command("Ok");
		assertArrayEquals(new int[] {-1000, 500, 2000, 10000, 11000, 11500}, LedgerTest.amounts());
		// Row 3 is now the opening balance, which cannot be deleted but can be edited: the digit
		// "0" turns 10000 into 100000.
		to(3);
		Phone.command("Delete");
		Phone.dismiss("Delete Alert");
		Phone.command("Edit");
		Phone.digits("0");
		Phone.command("Ok");
		assertArrayEquals(new int[] {-1000, 500, 2000, 100000, 101000, 101500}, LedgerTest.amounts());

		Phone.command("Add");
		Phone.enter("-300", "Check", "1003", "auto");
		// The pending -300 is the latest, so it goes on top and only lowers available to 101200.
		assertArrayEquals(new int[] {-300, -1000, 500, 2000, 100000, 101000, 101200}, LedgerTest.amounts());
		// Row 2 is the pending 500 credit, and clearing it raises actual to 101500.
		to(2);
		Phone.command("Mark as Cleared");
		assertArrayEquals(new int[] {-300, -1000, 500, 2000, 100000, 101500, 101200}, LedgerTest.amounts());

		Phone.command("Merge Cleared");
		assertEquals("Merge Transactions", Phone.title());
		Phone.command("Ok");
		// The four cleared rows (-1000, 500, 2000 and 100000) become one MRG_BAL row of 101500,
		// and the pending -300 stays.
		assertArrayEquals(new int[] {-300, 101500, 101500, 101200}, LedgerTest.amounts());
		assertEquals("MRG_BAL", Phone.app("TypeManager").getMethod("getTypeName", int.class)
				.invoke(null, Phone.call(row(1), "getCategory")));
		assertEquals(2, Phone.store("Savings").getNumRecords());
		Phone.command("Main");
		assertEquals("CnB:Main", Phone.title());
	}

	@Test
	public void afterAMergeFromTheBottomKeysStillScrollToTheEnd() throws Exception {
		// Thirty pending debits follow the cleared opening balance, so the merge has only that
		// single row to fold.
		LedgerTest.thirtyRows(false);
		for (int i = 0; i < 40; i++) {
			Phone.key('8');
		}
		Phone.command("Merge Cleared");
		Phone.command("Ok");
		// 31 transaction rows plus 2 summaries.
		assertEquals(33, LedgerTest.amounts().length);
		for (int i = 0; i < 40; i++) {
			Phone.key('8');
		}
		// Row 30 is the last transaction row, so scrolling still stops there after the merge.
		assertEquals(30, LedgerTest.selected());
	}

	private static int dayOf(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DATE);
	}
}
