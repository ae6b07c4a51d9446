import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Config;
import org.microemu.app.Headless;
import org.microemu.app.util.FileRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/**
 * Starts CnB in MicroEmulator's headless host, with the host's file record stores, and drives its
 * screens through the host as a user does: commands, keys and choices.
 */
final class Phone {
	private Phone() {
	}

	/** Starts CnB on a phone whose record stores are empty. */
	static void install() throws Exception {
		// Wiping first keeps one test's stores from reaching the next.
		wipe();
		start();
	}

	/** Deletes every record store of the phone. */
	static void wipe() {
		// The host keeps each suite's stores in a folder named 'suite-' under its config path.
		File[] suites = Config.getConfigPath().listFiles();
		// A config folder that does not exist yet lists as null.
		for (int i = 0; suites != null && i < suites.length; i++) {
			if (suites[i].getName().startsWith("suite-")) {
				File[] stores = suites[i].listFiles();
				for (int j = 0; j < stores.length; j++) {
					stores[j].delete();
				}
			}
		}
	}

	/**
	 * Leaves no room in this store of CnB's, or, given null, in every store that is opened from
	 * now on.
	 */
	static void full(Object store) throws Exception {
		// Reports no free space, so every write through this manager fails.
		FileRecordStoreManager full = new FileRecordStoreManager() {
			public int getSizeAvailable(RecordStoreImpl recordStore) {
				return 0;
			}
		};
		// init ties the manager to the running emulator.
		full.init(MIDletBridge.getMicroEmulator());
		// Null replaces the emulator's manager, so only stores opened later use it; stores already
		// open keep theirs.
		if (store == null) {
			((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(full);
		} else {
			// A store's manager is private, so it is swapped by reflection for that one store
			// only.
			Field manager = RecordStoreImpl.class.getDeclaredField("recordStoreManager");
			manager.setAccessible(true);
			manager.set(store, full);
		}
	}

	/** Starts CnB again on the record stores it left. */
	static void start() throws Exception {
		// '--rms file' keeps the stores on disk, so they outlive a restart.
		Headless.main(new String[] {"--rms", "file", "CnB"});
		settle();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Waits until the host has handled every event queued so far. */
	static void settle() throws Exception {
		// Three rounds, so events queued by an earlier callback are handled too.
		for (int i = 0; i < 3; i++) {
			final CountDownLatch done = new CountDownLatch(1);
			display().getDisplay().callSerially(new Runnable() {
				public void run() {
					done.countDown();
				}
			});
			// Fails instead of hanging when the host's event thread does not respond.
			if (!done.await(10, TimeUnit.SECONDS)) {
				throw new IllegalStateException("the host did not answer");
			}
		}
	}

	static Displayable current() {
		return display().getCurrent();
	}

	static String title() {
		return current().getTitle();
	}

	/** The text of the alert on screen. */
	static String alert() {
		return ((Alert) current()).getString();
	}

	/** Dismisses the alert on screen. */
	static void dismiss() throws Exception {
		// Sends DISMISS_COMMAND, as the alert's own button would.
		display().commandAction(Alert.DISMISS_COMMAND, current());
		settle();
	}

	/** Checks that the alert with this title is on screen, then dismisses it. */
	static void dismiss(String title) throws Exception {
		if (!title.equals(title())) {
			throw new AssertionError("expected the alert " + title + " but saw " + title());
		}
		dismiss();
	}

	static String[] commands() throws Exception {
		// getCommands is not public, so it is reached by reflection.
		Method get = Displayable.class.getDeclaredMethod("getCommands");
		get.setAccessible(true);
		Vector found = (Vector) get.invoke(current());
		String[] labels = new String[found.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = ((Command) found.elementAt(i)).getLabel();
		}
		return labels;
	}

	/** Gives the command with this label on the current screen. */
	static void command(String label) throws Exception {
		Method get = Displayable.class.getDeclaredMethod("getCommands");
		get.setAccessible(true);
		Displayable screen = current();
		Vector found = (Vector) get.invoke(screen);
		for (int i = 0; i < found.size(); i++) {
			Command command = (Command) found.elementAt(i);
			// The first command with the label wins.
			if (command.getLabel().equals(label)) {
				display().commandAction(command, screen);
				settle();
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + screen.getTitle());
	}

	/** Picks row i of the list on screen. */
	static void select(int i) throws Exception {
		List list = (List) current();
		// Setting the selection alone sends no event; SELECT_COMMAND is what a pick in an implicit
		// list delivers.
		list.setSelectedIndex(i, true);
		display().commandAction(List.SELECT_COMMAND, list);
		settle();
	}

	/** Picks the row with this text in the list on screen. */
	static void select(String row) throws Exception {
		select(indexOf(row));
	}

	static int indexOf(String row) {
		List list = (List) current();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(row)) {
				return i;
			}
		}
		throw new AssertionError("no row " + row + " in " + list.getTitle());
	}

	static String[] rows() {
		List list = (List) current();
		String[] rows = new String[list.size()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = list.getString(i);
		}
		return rows;
	}

	/** The choice group of the form on screen, the first one when there are several. */
	static ChoiceGroup choice() {
		Form form = (Form) current();
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof ChoiceGroup) {
				return (ChoiceGroup) form.get(i);
			}
		}
		throw new AssertionError("no choice on " + form.getTitle());
	}

	/** Changes the choice to the entry with this text, as a user does. */
	static void choose(ChoiceGroup group, String entry) throws Exception {
		for (int i = 0; i < group.size(); i++) {
			if (group.getString(i).equals(entry)) {
				group.setSelectedIndex(i, true);
				// setSelectedIndex notifies no listener; notifyStateChanged does, as a user's
				// change would.
				group.notifyStateChanged();
				settle();
				return;
			}
		}
		throw new AssertionError("no entry " + entry + " in " + group.getLabel());
	}

	static void choose(String entry) throws Exception {
		choose(choice(), entry);
	}

	/** Types into the text box on screen and gives Ok. */
	static void type(String text) throws Exception {
		((TextBox) current()).setString(text);
		// Ok is given even for blank text, so the screen's blank check runs.
		command("Ok");
	}

	/** Sets the form's first date field that many days from today and gives Ok; returns the day. */
	static Calendar date(int days) throws Exception {
		Calendar day = Calendar.getInstance();
		// Negative days go back in time: -40 is forty days ago.
		day.add(Calendar.DATE, days);
		((DateField) ((Form) current()).get(0)).setDate(day.getTime());
		command("Ok");
		return day;
	}

	static void key(int code) throws Exception {
		display().keyPressed(code);
		settle();
	}

	/** Presses the key of a game action: Canvas.UP, DOWN, LEFT, RIGHT or FIRE. */
	static void game(int action) throws Exception {
		// The key code of a game action varies from device to device, so the canvas is asked for
		// it.
		key(((Canvas) current()).getKeyCode(action));
	}

	/** Types digits on the amount screen. */
	static void digits(String digits) throws Exception {
		for (int i = 0; i < digits.length(); i++) {
			// Each character is sent as its code, so '0'-'9', '*' and '#' arrive as the phone keys
			// of the same name.
			key(digits.charAt(i));
		}
	}

	/** A static field of CnB's own copy of a class, as the host loaded it. */
	static Object get(String className, String field) throws Exception {
		Field found = app(className).getDeclaredField(field);
		found.setAccessible(true);
		return found.get(null);
	}

	/** Calls a method without arguments on one of CnB's own objects. */
	static Object call(Object target, String method) throws Exception {
		Method found = target.getClass().getMethod(method);
		found.setAccessible(true);
		return found.invoke(target);
	}

	static Class app(String className) throws Exception {
		// These are the classes the running MIDlet uses; a class named directly in the test source
		// may be a separate copy with its own statics.
		return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(className);
	}

	static RecordStore store(String name) throws Exception {
		// With false, a missing store throws RecordStoreNotFoundException instead of being
		// created.
		return RecordStore.openRecordStore(name, false);
	}

	/** Goes from the main menu to entry i: 0 Add Transaction ... 7 About CnB. */
	static void menu(int i) throws Exception {
		// Menu indices only hold on the main list.
		if (!"CnB:Main".equals(title())) {
			throw new AssertionError("not at the main menu but at " + title());
		}
		select(i);
	}

	/** Creates an account from the main menu and returns there. */
	static void account(String name, String cents) throws Exception {
		menu(2);
		command("New Account");
		type(name);
		digits(cents);
		command("Ok");
		command("Main");
	}

	/**
	 * Adds a transaction from the main menu: amount in cents (a leading '-' flips the sign), type,
	 * invoice and description.
	 */
	static void transaction(String cents, String type, String invoice, String description) throws Exception {
		// Transactions are ordered by their time: keep each one's apart.
		Thread.sleep(5);
		menu(0);
		enter(cents, type, invoice, description);
	}

	/** Walks the editor from its amount screen through a new transaction. */
	static void enter(String cents, String type, String invoice, String description) throws Exception {
		// The digits go first and the sign is flipped after, because a sign flipped at zero is
		// dropped.
		digits(cents.replace("-", ""));
		if (cents.startsWith("-")) {
			key('#');
		}
		command("Ok");
		// The type, invoice and description screens follow the amount in this order.
		choose(type);
		type(invoice);
		choose(description);
	}
}
