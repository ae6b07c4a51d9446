/*
 * Drives the Manage Types list: icons per type, editing, adding and deleting types, and the
 * protected 'misc' entry. A second test fills the type store so that saving an edit fails.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Job 8: Manage Types. */
public class TypesTest {
	/**
	 * Sets the text of the first item on the current form, the name field of the type editor.
	 */
	private static void value(String text) {
		((TextField) ((Form) Phone.current()).get(0)).setString(text);
	}

	@Test
	public void editAddDeleteAndMiscProtected() throws Exception {
		Phone.install();
		Phone.menu(3);
		// The default list has eight types, with 'misc' last.
		assertArrayEquals(new String[] {"ATM", "Cash", "Check", "Credit", "DirDepst", "ElecXFer", "Fee", "misc"}, Phone.rows());
		List types = (List) Phone.current();
		// Each row shows a shared icon image: ATM the instant one and Check the pending one.
		assertSame(Phone.get("ItemType", "instantIcon"), types.getImage(0));
		assertSame(Phone.get("ItemType", "pendingIcon"), types.getImage(2));
		// Selecting 'misc' brings up an alert instead of the editor, and Delete on it raises
		// another.
		Phone.select("misc");
		Phone.dismiss("Edit Alert");
		Phone.command("Delete");
		Phone.dismiss("Delete Alert");

		Phone.select("Fee");
		assertEquals("Edit Type", Phone.title());
		// A name of one space counts as blank.
		value(" ");
		Phone.command("Ok");
		assertEquals("A Type name can not be blank.", Phone.alert());
		Phone.dismiss();
		// An existing type cannot be renamed to 'misc'.
		value("misc");
		Phone.command("Ok");
		Phone.dismiss("Type Alert");
		value("Fees");
		// Switching the type to Pending changes its row to the pending icon, and it keeps its
		// place at row 6.
		Phone.choose("Pending");
		Phone.command("Ok");
		assertEquals("Fees", Phone.rows()[6]);
		assertSame(Phone.get("ItemType", "pendingIcon"), ((List) Phone.current()).getImage(6));

		// Add refuses a blank name and 'misc' in turn before accepting 'Gas'.
		Phone.command("Add");
		Phone.command("Ok");
		assertEquals("A Type name can not be blank.", Phone.alert());
		Phone.dismiss();
		value("misc");
		Phone.command("Ok");
		assertEquals("Can add any type,\nexcept 'misc'.", Phone.alert());
		Phone.dismiss();
		value("Gas");
		Phone.command("Ok");
		// 'Gas' lands at row 7, before 'misc', with the instant icon.
		assertArrayEquals(new String[] {"ATM", "Cash", "Check", "Credit", "DirDepst", "ElecXFer", "Fees", "Gas", "misc"}, Phone.rows());
		assertSame(Phone.get("ItemType", "instantIcon"), ((List) Phone.current()).getImage(7));
		((List) Phone.current()).setSelectedIndex(Phone.indexOf("Cash"), true);
		Phone.command("Delete");
		Phone.command("Ok");
		assertArrayEquals(new String[] {"ATM", "Check", "Credit", "DirDepst", "ElecXFer", "Fees", "Gas", "misc"}, Phone.rows());
		assertEquals(8, Phone.store("TransTypeRS").getNumRecords());
		// The static indexOfRecord, called by reflection, gives -1 for record 3 after the delete.
		assertEquals(-1, Phone.app("TypeManager").getMethod("indexOfRecord", int.class).invoke(null, 3));
		Phone.command("Main");
		assertEquals("CnB:Main", Phone.title());
	}

	@Test
	public void aFullStoreAlertsOnEditAndGoesBackToMain() throws Exception {
		Phone.install();
		// With the type store full, saving an edit shows a storage error and goes back to the main
		// menu.
		Phone.full(Phone.get("TypeManager", "typeStore"));
		Phone.menu(3);
		Phone.select("Fee");
		value("Fees");
		Phone.command("Ok");
		Phone.dismiss("Storage Error!");
		assertEquals("CnB:Main", Phone.title());
	}
}
