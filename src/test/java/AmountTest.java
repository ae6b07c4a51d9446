/*
 * Checks the amount canvas shown after a new account's name is typed. It covers digit entry, the
 * keys that drop digits and change the sign, the upper limit and formatting. Each test starts from
 * a fresh install with the canvas on screen. The amount is read through the canvas's getAmount
 * method.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** Job 2: amount entry on the New Account balance screen. */
public class AmountTest {
	@Before
	public void openTheAmountScreen() throws Exception {
		Phone.install();
		Phone.menu(2);
		Phone.command("New Account");
		Phone.type("Savings");
	}

	private static int amount() throws Exception {
		return ((Integer) Phone.call(Phone.current(), "getAmount")).intValue();
	}

	@Test
	public void keysEditTheAmountAndFireHandsItOn() throws Exception {
		Phone.digits("12345");
		assertEquals(12345, amount());
		// '*' and LEFT each drop the last digit: 12345 becomes 1234, then 123.
		Phone.key('*');
		Phone.game(Canvas.LEFT);
		assertEquals(123, amount());
		Phone.key('#');
		assertEquals(-123, amount());
		// A new digit keeps the sign: -123 becomes -1234.
		Phone.digits("4");
		assertEquals(-1234, amount());
		Phone.game(Canvas.RIGHT);
		assertEquals(1234, amount());
		// FIRE confirms the amount as Ok does and returns to the Account Manager.
		Phone.game(Canvas.FIRE);
		assertEquals("CnB:Account Manager", Phone.title());
		Phone.select("Savings");
		Phone.command("Show Balance");
		assertEquals("Actual: $12.34\nAvailable: $12.34", Phone.alert());
	}

	@Test
	public void signFlippedAtZeroStaysInStepWithTheDigits() throws Exception {
		// A sign flipped while the amount is still zero is not kept, so the digits 53 give a
		// positive 53.
		Phone.key('#');
		Phone.digits("53");
		assertEquals(53, amount());
		Phone.key('#');
		Phone.digits("0");
		assertEquals(-530, amount());
		// The three '*' presses drop all three digits of -530, so the next digit starts a positive
		// 7.
		Phone.digits("*");
		Phone.digits("**");
		Phone.digits("7");
		assertEquals(7, amount());
	}

	@Test
	public void valuesOverTheCapAreRefusedWithAnAlert() throws Exception {
		Phone.digits("25000000");
		assertEquals(25000000, amount());
		// One more digit would make 250000001, which is over the limit, so an alert shows and the
		// amount stays 25000000.
		Phone.digits("1");
		assertEquals("Value Too Large!", Phone.title());
		assertTrue(Phone.alert().startsWith("You do not need this program,\nIf you have $"));
		Phone.dismiss();
		assertEquals(25000000, amount());
		Phone.command("Cancel");
		assertEquals("CnB:Account Manager", Phone.title());
		// Cancel creates no account.
		assertEquals(0, Phone.rows().length);
	}

	@Test
	public void formatAmountGroupsThousandsPadsAndSigns() {
		// Cents become two decimals with comma grouping: 100500 becomes "1,005.00".
		assertEquals("0.05", AmountCanvas.formatAmount(5));
		assertEquals("12,345.67", AmountCanvas.formatAmount(1234567));
		assertEquals("1,005.00", AmountCanvas.formatAmount(100500));
		assertEquals("-250,000.00", AmountCanvas.formatAmount(-25000000));
	}
}
