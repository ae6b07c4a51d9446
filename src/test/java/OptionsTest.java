/*
 * Drives the Options form. Row order and font size are saved on Main and discarded on Cancel, and
 * the test checks their effect on the ledger. A full store turns saving into an alert.
 * Registration keys that are too short, wrong or not hex leave the copy unregistered.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Job 10: Manage Options. */
public class OptionsTest {
	/**
	 * Form items by position: 0 row order, 1 font size, 3 the 16-hex-digit value shown, 4 the key
	 * field.
	 */
	private static ChoiceGroup group(int i) {
		return (ChoiceGroup) ((Form) Phone.current()).get(i);
	}

	private static void key(String key) throws Exception {
		((TextField) ((Form) Phone.current()).get(4)).setString(key);
		Phone.command("Register");
	}

	@Test
	public void orderAndFontSizeSavedOnMainRevertedOnCancel() throws Exception {
		LedgerTest.fill();
		Phone.menu(5);
		assertEquals("CnB:Options Mngr", Phone.title());
		assertTrue(((StringItem) ((Form) Phone.current()).get(3)).getText().matches("[0-9A-F]{16}"));
		Phone.choose(group(0), "earliest first");
		Phone.choose(group(1), "large");
		Phone.command("Main");
		Phone.menu(1);
		// Earliest first puts the opening 10000 first, while the summaries 11000 and 7250 stay
		// last.
		assertArrayEquals(new int[] {10000, -4250, 2000, 500, -1000, 11000, 7250}, LedgerTest.amounts());
		// The large font gives rows 13 pixels high, and this is kept after Cancel below.
		assertEquals(13, ((Integer) LedgerTest.ledger("rowHeight")).intValue());
		Phone.command("Main");

		Phone.menu(5);
		assertEquals(0, group(0).getSelectedIndex());
		Phone.choose(group(0), "latest first");
		Phone.choose(group(1), "small");
		// Cancel drops both changes, so the order stays earliest first.
		Phone.command("Cancel");
		Phone.menu(1);
		assertEquals(10000, LedgerTest.amounts()[0]);
		assertEquals(13, ((Integer) LedgerTest.ledger("rowHeight")).intValue());
	}

	@Test
	public void aFullStoreAlertsOnMainAndGoesBackToMain() throws Exception {
		Phone.install();
		Phone.menu(5);
		// From now on every store opened has no room, so saving the options on Main fails.
		Phone.full(null);
		Phone.command("Main");
		Phone.dismiss("Storage Error!");
		assertEquals("CnB:Main", Phone.title());
	}

	@Test
	public void wrongOrShortKeysLeaveTheCopyUnregistered() throws Exception {
		Phone.install();
		Phone.menu(5);
		key("1234");
		assertEquals("Invalid Key.", Phone.alert());
		Phone.dismiss();
		// A full-length hex key is still refused when it does not match.
		key("0123456789ABCDEF");
		assertEquals("Invalid Key.", Phone.alert());
		Phone.dismiss();
		key("ZZZZZZZZZZZZZZZZ");
		assertEquals("Invalid Key.", Phone.alert());
		Phone.dismiss();
		// Register is still offered after the failed keys.
		assertArrayEquals(new String[] {"Main", "Cancel", "Register"}, Phone.commands());
		Phone.command("Main");
		assertEquals(Boolean.FALSE, Phone.get("OptionsForm", "registered"));
		// Byte 6 of the options record stays 0 after saving an unregistered copy.
		assertEquals(0, Phone.store("OptionsRS").getRecord(1)[6]);
	}
}
