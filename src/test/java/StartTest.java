/*
 * Runs the app through the Phone helper and checks a normal start: the main menu rows, the seeded
 * type, description and options stores, and that Exit hands control back to the launcher. A second
 * start runs on a wiped, full phone and must still reach the main menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 1: Start and Exit. */
public class StartTest {
	@Test
	public void startShowsTheMainMenuAndOpensTheStoresExitEndsIt() throws Exception {
		Phone.install();
		assertEquals("CnB:Main", Phone.title());
		assertArrayEquals(new String[] {"Add Transaction", "View Transactions", "Manage Accounts", "Manage Types",
				"Manage Descriptions", "Manage Options", "Help", "About CnB"}, Phone.rows());
		assertEquals(8, Phone.store("TransTypeRS").getNumRecords());
		assertEquals(10, Phone.store("TransDescRS").getNumRecords());
		RecordStore options = Phone.store("OptionsRS");
		// The options record holds two booleans, an int, a boolean and two longs in that order, so
		// the first three reads only skip ahead to the fields under test.
		DataInputStream record = new DataInputStream(new ByteArrayInputStream(options.getRecord(1)));
		record.readBoolean();
		record.readBoolean();
		record.readInt();
		assertEquals(false, record.readBoolean());
		// The first long must be within a minute of now, so it was written during this start.
		assertTrue(Math.abs(System.currentTimeMillis() - record.readLong()) < 60000);
		assertTrue(record.readLong() != 0);

		Phone.command("Exit");
		// After Exit, the running MIDlet must be the launcher, not the app.
		assertTrue(MIDletBridge.getCurrentMIDlet().getClass().getName().endsWith("Launcher"));
	}

	@Test
	public void aFirstStartOnAFullPhoneStillReachesTheMainMenu() throws Exception {
		Phone.install();
		Phone.wipe();
		// Stores are wiped and storage filled before startApp is called directly, so seeding the
		// first-start records cannot succeed.
		Phone.full(null);
		MIDletBridge.getMIDletAccess().startApp();
		Phone.settle();
		assertEquals("CnB:Main", Phone.title());
	}
}
