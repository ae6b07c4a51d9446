/*
 * Installs CnB on empty stores, opens main menu entry 7, and checks the About alert's title, text
 * and image, then that dismissing it returns to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** Job 12: About. */
public class AboutTest {
	@Test
	public void showsTheCreditsWithTheIcon() throws Exception {
		Phone.install();
		Phone.menu(7);
		assertEquals("CnB:About", Phone.title());
		assertTrue(Phone.alert().startsWith("Checks 'n' Balances\nv1.0"));
		assertNotNull(((Alert) Phone.current()).getImage());
		Phone.dismiss();
		assertEquals("CnB:Main", Phone.title());
	}
}
