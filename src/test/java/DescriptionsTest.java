/*
 * Walks the Manage Descriptions list through editing, adding and deleting descriptions. It checks
 * that "misc" is protected and that long names are shortened in the list. A second test checks
 * that a full description store turns an edit or an add into an alert and a return to Main.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Job 9: Manage Descriptions. */
public class DescriptionsTest {
	@Test
	public void editAddDeleteShortenedAndMiscProtected() throws Exception {
		Phone.install();
		Phone.menu(4);
		// The list is alphabetical, with misc always last.
		assertArrayEquals(new String[] {"auto", "bank fee", "credit card", "entertainment", "gift", "groceries",
				"paycheck", "sport event", "utilities", "misc"}, Phone.rows());
		Phone.select("misc");
		// misc can be neither edited nor deleted.
		Phone.dismiss("Edit Alert");
		Phone.command("Delete");
		Phone.dismiss("Delete Alert");

		Phone.select("gift");
		assertEquals("gift", ((TextBox) Phone.current()).getString());
		Phone.type("");
		assertEquals("A description can not be blank.", Phone.alert());
		Phone.dismiss();
		Phone.type("misc");
		// Renaming another description to misc is refused, just as adding misc is.
		Phone.dismiss("Description Alert");
		Phone.type("gifts");

		Phone.command("Add");
		Phone.type("misc");
		assertEquals("Can add any description,\nexcept 'misc'.", Phone.alert());
		Phone.dismiss();
		Phone.type("holiday flights and hotel for the whole family");
		// Long descriptions are listed as their first 13 characters plus "...".
		assertArrayEquals(new String[] {"auto", "bank fee", "credit card", "entertainment", "gifts", "groceries",
				"holiday fligh...", "paycheck", "sport event", "utilities", "misc"}, Phone.rows());
		((List) Phone.current()).setSelectedIndex(0, true);
		Phone.command("Delete");
		Phone.command("Ok");
		assertEquals("bank fee", Phone.rows()[0]);
		// Ten stock descriptions, plus one added and minus "auto", leave ten records.
		assertEquals(10, Phone.store("TransDescRS").getNumRecords());
		Phone.command("Main");
		assertEquals("CnB:Main", Phone.title());
	}

	@Test
	public void aFullStoreAlertsOnEditAndAddAndGoesBackToMain() throws Exception {
		Phone.install();
		// Only the description store is full, so the list still opens and shows.
		Phone.full(Phone.get("DescriptionManager", "descStore"));
		Phone.menu(4);
		Phone.select("gift");
		Phone.type("gifts");
		Phone.dismiss("Storage Error!");
		assertEquals("CnB:Main", Phone.title());
		Phone.menu(4);
		Phone.command("Add");
		Phone.type("rent");
		Phone.dismiss("Storage Error!");
		assertEquals("CnB:Main", Phone.title());
	}
}
