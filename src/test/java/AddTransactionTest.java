/*
 * Checks Add Transaction from the main menu. New transactions are written to the active account's
 * store. Whether a transaction starts cleared comes from its type. A new description can be added
 * during entry. Records are decoded with Transaction, and the type and description names are
 * looked up through the app's own TypeManager and DescriptionManager classes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 4: Add Transaction from the main menu. */
public class AddTransactionTest {
	@Test
	public void addsToTheActiveAccountWithTheTypesClearsSetting() throws Exception {
		Phone.install();
		Phone.menu(0);
		// With no account yet, Add Transaction only shows the start-up alert.
		Phone.dismiss("CnB Start Up!");
		Phone.account("Savings", "10000");
		Phone.account("Checking", "0");

		// This goes to Savings, which stays active after Checking is created.
		Phone.transaction("-4250", "Check", "1001", "groceries");
		assertEquals("CnB:Main", Phone.title());
		Phone.menu(0);
		Phone.digits("2000");
		Phone.command("Ok");
		Phone.choose("ATM");
		// An empty invoice is accepted.
		Phone.type("");
		// Add New opens a text box for a description that is not in the list yet.
		Phone.command("Add New");
		Phone.type(" ");
		assertEquals("A description can not be blank.", Phone.alert());
		Phone.dismiss();
		Phone.type("birthday");
		assertEquals("CnB:Main", Phone.title());

		RecordStore savings = Phone.store("Savings");
		// The three Savings records are the opening balance, the check and the ATM deposit.
		// Checking holds only its opening balance.
		assertEquals(3, savings.getNumRecords());
		assertEquals(1, Phone.store("Checking").getNumRecords());
		Transaction check = new Transaction(savings.getRecord(2));
		assertEquals(-4250, check.getAmount());
		assertEquals("1001", check.getInvoice());
		assertFalse(check.isCleared());
		assertEquals("Check", Phone.app("TypeManager").getMethod("getTypeName", int.class).invoke(null, check.getCategory()));
		assertEquals("groceries", Phone.app("DescriptionManager").getMethod("getDescription", int.class).invoke(null, check.getDescriptionId()));
		Transaction atm = new Transaction(savings.getRecord(3));
		assertEquals(2000, atm.getAmount());
		assertTrue(atm.isCleared());
		assertEquals("birthday", Phone.app("DescriptionManager").getMethod("getDescription", int.class).invoke(null, atm.getDescriptionId()));
		// The ten stock descriptions plus the new "birthday" make eleven.
		assertEquals(11, Phone.store("TransDescRS").getNumRecords());
	}

	@Test
	public void aFullAccountStoreKeepsItsAlertOnScreen() throws Exception {
		Phone.install();
		Phone.account("Savings", "10000");
		// Only the active account's store is full, so the write fails, the alert is kept on screen
		// and Savings keeps its single opening record.
		Phone.full(Phone.get("AccountManager", "activeStore"));
		Phone.transaction("-4250", "Check", "1001", "groceries");
		Phone.dismiss("Storage Error!");
		assertEquals("CnB:Main", Phone.title());
		assertEquals(1, Phone.store("Savings").getNumRecords());
	}
}
