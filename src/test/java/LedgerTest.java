/*
 * Checks the ledger canvas for the active account. The tests cover row order, the actual and
 * available summary rows, its four colours and its scroll and column keys. The static helpers are
 * shared with LedgerCommandsTest and OptionsTest: they build accounts through the UI or straight
 * into the record store, and they read the canvas's private fields by reflection.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 5: View Transactions. */
public class LedgerTest {
	/** Savings with a pending credit, a cleared credit, a cleared and a pending debit. */
	static void fill() throws Exception {
		// Each Phone.transaction sleeps first, so the four get distinct times and a fixed order.
		Phone.install();
		Phone.account("Savings", "10000");
		Phone.transaction("-4250", "Check", "1001", "groceries");
		Phone.transaction("2000", "ATM", "", "paycheck");
		Phone.transaction("500", "Credit", "", "gift");
		Phone.transaction("-1000", "Fee", "", "bank fee");
	}

	static Object ledger(String field) throws Exception {
		// The field is looked up on the current screen's class, so the ledger must be on screen.
		Field found = Phone.current().getClass().getDeclaredField(field);
		found.setAccessible(true);
		return found.get(Phone.current());
	}

	/** The amounts of the ledger's rows, the summary rows last. */
	static int[] amounts() throws Exception {
		Vector rows = (Vector) ledger("rows");
		int[] amounts = new int[rows.size()];
		for (int i = 0; i < amounts.length; i++) {
			amounts[i] = ((Integer) Phone.call(rows.elementAt(i), "getAmount")).intValue();
		}
		return amounts;
	}

	static int selected() throws Exception {
		// selectedRow counts from the top of the screen and scrollIndex is the first row shown, so
		// their sum is the row's index in "rows".
		return ((Integer) ledger("selectedRow")).intValue() + ((Integer) ledger("scrollIndex")).intValue();
	}

	/** Paints the ledger as the phone does and returns what it shows. */
	static Image paint() throws Exception {
		Canvas canvas = (Canvas) Phone.current();
		Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
		// paint is protected, so it is called by reflection onto an off-screen image the size of
		// the canvas.
		Method paint = canvas.getClass().getDeclaredMethod("paint", Graphics.class);
		paint.setAccessible(true);
		paint.invoke(canvas, screen.getGraphics());
		return screen;
	}

	static boolean shows(Image screen, int colour) {
		int[] pixels = new int[screen.getWidth() * screen.getHeight()];
		screen.getRGB(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
		for (int i = 0; i < pixels.length; i++) {
			// The alpha byte is masked off so only the RGB value is compared.
			if ((pixels[i] & 0xFFFFFF) == colour) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void rowsInOptionsOrderWithBalancesColoursAndKeys() throws Exception {
		fill();
		Phone.menu(1);
		// Latest first with the opening 10000 last. Actual is 10000 + 2000 - 1000 = 11000, and
		// available adds the pending -4250 and 500 to give 7250.
		assertArrayEquals(new int[] {-1000, 500, 2000, -4250, 10000, 11000, 7250}, amounts());
		Image screen = paint();
		// All four colours of the font frames appear somewhere on the painted screen.
		assertTrue(shows(screen, 0x000000));
		assertTrue(shows(screen, 0x7A7A7A));
		assertTrue(shows(screen, 0xCC0000));
		assertTrue(shows(screen, 0xF07070));

		// 8 and DOWN each move down one row, and 2 and UP move up.
		Phone.key('8');
		Phone.game(Canvas.DOWN);
		assertEquals(2, selected());
		Phone.key('2');
		assertEquals(1, selected());
		Phone.game(Canvas.UP);
		assertEquals(0, selected());
		// 6 and RIGHT each shift the columns by one, so two presses give an offset of 2, and 4 and
		// LEFT undo them.
		Phone.key('6');
		Phone.game(Canvas.RIGHT);
		assertEquals(2, ((Integer) ledger("columnOffset")).intValue());
		Phone.key('4');
		Phone.game(Canvas.LEFT);
		assertEquals(0, ((Integer) ledger("columnOffset")).intValue());
		Phone.key('8');
		// 5 on row 1 opens the editor for the 500 credit, and FIRE does the same after Cancel
		// returns to the ledger.
		Phone.key('5');
		assertEquals(500, ((Integer) Phone.call(Phone.current(), "getAmount")).intValue());
		Phone.command("Cancel");
		Phone.game(Canvas.FIRE);
		assertEquals(500, ((Integer) Phone.call(Phone.current(), "getAmount")).intValue());
	}

	/** Savings with 30 debits after its opening balance, cleared or pending, and its ledger open. */
	static void thirtyRows(boolean cleared) throws Exception {
		Phone.install();
		Phone.account("Savings", "10000");
		// The app is exited so the records can be written straight to its store, which is closed
		// before the restart reopens it.
		Phone.command("Exit");
		RecordStore savings = Phone.store("Savings");
		for (int i = 1; i <= 30; i++) {
			// Amounts of -1 to -30 cents with type and description id 2. The 2 ms sleep keeps
			// their times apart.
			Transaction debit = new Transaction(-i, 2, 2);
			debit.setCleared(cleared);
			byte[] record = debit.toBytes();
			savings.addRecord(record, 0, record.length);
			Thread.sleep(2);
		}
		savings.closeRecordStore();
		Phone.start();
		Phone.menu(1);
	}

	@Test
	public void keysScrollPastAScreenfulButNotOntoTheBalances() throws Exception {
		thirtyRows(true);
		// Forty presses are more than enough to reach the end, and the selection stops at row 30,
		// the last transaction, before the two summaries.
		for (int i = 0; i < 40; i++) {
			Phone.key('8');
		}
		assertEquals(30, selected());
		// A screen cannot hold all 31 rows, so reaching the end scrolls by pixels.
		assertTrue(((Integer) ledger("scrollPixel")).intValue() > 0);
		paint();
		for (int i = 0; i < 40; i++) {
			Phone.game(Canvas.UP);
		}
		assertEquals(0, selected());
		assertEquals(0, ((Integer) ledger("scrollPixel")).intValue());
	}
}
