/*
 * Walks the Help screens built from the XML document: topic list, topic page and sub-topic pages.
 * It checks that Back steps up one level at a time and that Main returns to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Job 11: Help, read from /HelpDocument.xml. */
public class HelpTest {
	@Test
	public void topicsSubTopicsBackAndMain() throws Exception {
		Phone.install();
		Phone.menu(6);
		assertEquals("CnB Help", Phone.title());
		Phone.choose("2. Getting Started");
		assertEquals("2. Getting Started", Phone.title());
		Phone.command("Back");
		Phone.choose("3. Main Menu");
		ChoiceGroup topics = Phone.choice();
		// Topic 3 has six sub-topics, numbered 3.1 to 3.6.
		assertEquals(6, topics.size());
		assertEquals("3.1 Add Transaction", topics.getString(0));
		assertEquals("3.6 Manage Options", topics.getString(5));
		// Each sub-topic opens a page titled with its own name, and Back returns to the topic.
		for (int i = 0; i < 6; i++) {
			Phone.choose(topics.getString(i));
			assertEquals(topics.getString(i), Phone.title());
			Phone.command("Back");
		}
		Phone.choose("3.3 Manage Accounts");
		assertTrue(((StringItem) ((Form) Phone.current()).get(0)).getText().indexOf("New Account") >= 0);
		Phone.command("Back");
		assertEquals("3. Main Menu", Phone.title());
		// Back goes from the topic page to the topic list, titled "CnB Help".
		Phone.command("Back");
		assertEquals("CnB Help", Phone.title());
		Phone.command("Main");
		assertEquals("CnB:Main", Phone.title());
	}
}
