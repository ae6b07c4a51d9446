/*
 * Backdates the install time in the options record and restarts the app, to test the trial
 * reminder and block. Each restart first installs, adds an account, exits, and then patches the
 * stored long before calling start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The trial period of an unregistered copy, set up through the options record before a start. */
public class TrialTest {
	/**
	 * One day in milliseconds.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/** Installs CnB with an account, then starts it again as if installed that many days ago. */
	private static void installedDaysAgo(int days) throws Exception {
		Phone.install();
		Phone.account("Savings", "10000");
		Phone.command("Exit");
		RecordStore options = Phone.store("OptionsRS");
		byte[] record = options.getRecord(1);
		ByteArrayOutputStream time = new ByteArrayOutputStream();
		// An extra minute is subtracted so the count lands past the day boundary and not on it.
		new DataOutputStream(time).writeLong(System.currentTimeMillis() - days * DAY - 60000);
		// The install time sits at byte 7, after two booleans (1 + 1), an int (4) and a boolean
		// (1), and spans 8 bytes.
		System.arraycopy(time.toByteArray(), 0, record, 7, 8);
		options.setRecord(1, record, 0, record.length);
		// The store is closed so the restarted app opens it with the patched record.
		options.closeRecordStore();
		Phone.start();
	}

	@Test
	public void remindsAfterDayTwenty() throws Exception {
		installedDaysAgo(20);
		assertEquals("CnB:Main", Phone.title());
		Phone.command("Exit");
		// At 25 days the reminder says 7 days remain, which is 32 − 25.
		installedDaysAgo(25);
		assertEquals("CnB:Registration", Phone.title());
		assertTrue(Phone.alert().contains("You have 7 days remaining"));
		Phone.dismiss();
		// After the reminder, View (row 1) still opens the ledger.
		Phone.menu(1);
		assertEquals("LedgerCanvas", Phone.current().getClass().getName());
	}

	@Test
	public void blocksAddAndViewAfterDayThirtyTwo() throws Exception {
		// At 33 days the count shows 0 and does not go negative.
		installedDaysAgo(33);
		assertTrue(Phone.alert().contains("You have 0 days remaining"));
		Phone.dismiss();
		// Add (row 0) is refused with the over-30-days alert, and View (row 1) is turned back as
		// well. Manage Accounts (row 2) still opens.
		Phone.menu(0);
		assertTrue(Phone.alert().startsWith("It has been over 30 days"));
		Phone.dismiss();
		Phone.menu(1);
		Phone.dismiss("CnB:Registration");
		Phone.menu(2);
		assertEquals("CnB:Account Manager", Phone.title());
	}
}
