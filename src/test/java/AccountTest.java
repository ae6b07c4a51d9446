/*
 * Drives the Account Manager screen to check several behaviours: creating accounts, refusing blank
 * or duplicate names, switching the active account, showing balances and deleting accounts. It
 * also checks how a full record store is handled. Accounts are set up through Phone helpers, and
 * the active account is read straight from the AccountRS store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

/** Job 3: Manage Accounts. */
public class AccountTest {
	private static String active() throws Exception {
		// Record 1 of AccountRS holds the active account's name as raw bytes, so the test compares
		// them as a String.
		return new String(Phone.store("AccountRS").getRecord(1));
	}

	@Test
	public void newSetActiveBalanceAndDelete() throws Exception {
		Phone.install();
		Phone.account("Savings", "10000");
		Phone.menu(2);
		Phone.command("New Account");
		// A name of only spaces counts as blank.
		Phone.type("   ");
		assertEquals("An account name can not be blank.", Phone.alert());
		Phone.dismiss();
		Phone.type("Savings");
		// Typing an existing name brings up the Duplicate Account alert, and after it the name box
		// is back on screen for another try.
		Phone.dismiss("Duplicate Account");
		Phone.type("Checking");
		Phone.digits("5000");
		Phone.command("Ok");
		assertArrayEquals(new String[] {"Checking", "Savings"}, Phone.rows());
		// Creating Checking leaves Savings, the first account, as the active one.
		assertEquals("Savings", active());
		List accounts = (List) Phone.current();
		assertNotSame(accounts.getImage(0), accounts.getImage(1));

		Phone.select("Checking");
		assertEquals("Checking", active());
		Phone.command("Show Balance");
		assertEquals("Account: Checking", Phone.title());
		assertEquals("Actual: $50.00\nAvailable: $50.00", Phone.alert());
		Phone.dismiss();

		Phone.command("Delete Account");
		// Checking is active now, so deleting it is refused with an alert, and the active account
		// must first be changed.
		Phone.dismiss("Delete Alert");
		((List) Phone.current()).setSelectedIndex(Phone.indexOf("Savings"), true);
		Phone.command("Delete Account");
		Phone.command("Ok");
		assertArrayEquals(new String[] {"Checking"}, Phone.rows());
		try {
			// Deleting an account also deletes its record store, so opening it without creation
			// must fail.
			Phone.store("Savings");
			throw new AssertionError("the deleted account's store is still there");
		} catch (RecordStoreNotFoundException e) {
		}
		Phone.command("Main");
		assertEquals("CnB:Main", Phone.title());
	}

	@Test
	public void namesKeepAllTheirBytesAndAFullStoreRefusesSetActive() throws Exception {
		Phone.install();
		Phone.account("Checking", "5000");
		Phone.account("Caf\u00e9", "10000");
		Phone.menu(2);
		assertArrayEquals(new String[] {"Caf\u00e9", "Checking"}, Phone.rows());
		Phone.select("Caf\u00e9");
		assertEquals("Caf\u00e9", active());
		// With no room left in the account store, choosing another account cannot be saved: an
		// alert shows, the app returns to Main and Café stays active.
		Phone.full(Phone.get("AccountManager", "accountStore"));
		Phone.select("Checking");
		Phone.dismiss("Storage Error!");
		assertEquals("CnB:Main", Phone.title());
		assertEquals("Caf\u00e9", active());
	}

	@Test
	public void actualCountsClearedAndAvailableCountsAll() throws Exception {
		Phone.install();
		Phone.account("Savings", "10000");
		Phone.transaction("-2500", "Check", "101", "groceries");
		Phone.transaction("-1000", "ATM", "", "misc");
		Phone.menu(2);
		Phone.command("Show Balance");
		// Actual counts the opening 10000 and the cleared ATM -1000, giving 9000. Available also
		// counts the pending check: 10000 - 2500 - 1000 = 6500.
		assertEquals("Actual: $90.00\nAvailable: $65.00", Phone.alert());
	}
}
