/*
 * Keeps the application's options (view order, font size, registration state, install time, serial
 * and key) in static fields backed by a single record in the "OptionsRS" record store. The first
 * run creates that record and derives a serial from platform properties and the install time.
 * Later runs read the record back. show builds the dialog from the stored values, and
 * itemStateChanged edits the statics at once. Main saves them, and Cancel reloads them from the
 * store to throw the edits away. Register checks an entered key against the serial, four hex
 * digits at a time.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class OptionsForm extends Form implements CommandListener, ItemStateListener
{
	private Command mainCommand;
	private Command cancelCommand;
	private Command registerCommand;
	private Display display;
	private Displayable previousDisplayable;
	private ChoiceGroup orderGroup;
	private ChoiceGroup fontSizeGroup;
	/**
	 * Index 0 means latestFirst is false and index 1 means it is true, in show and in
	 * itemStateChanged alike.
	 */
	private static final String[] orderChoices = {"earliest first", "latest first"};
	/**
	 * fontSize stores the selected index into this array, so it must stay between 0 and 2.
	 */
	private static final String[] fontSizeChoices = {"small", "medium", "large"};
	private StringItem serialItem;
	private TextField keyField;
	
	/**
	 * Shared store handle: each method opens it, uses it and closes it again rather than keeping
	 * it open.
	 */
	private static RecordStore recordStore = null;
	/**
	 * Id of the single options record, set by createStore or loadOptions and needed by
	 * saveOptions.
	 */
	private static int recordID;
	
	/**
	 * The option statics are read by the static getters without a form instance, so they hold the
	 * current values for the whole program.
	 */
	private static boolean tipAlertsOn;
	private static boolean latestFirst;
	private static int fontSize;
	private static boolean registered;
	private static long installTime;
	private static long serial;
	private static long key;
	
	/**
	 * The defaults set here are what createStore writes on first run; after that, loadOptions
	 * replaces them with the stored values.
	 */
	public OptionsForm()
	{
		super("CnB:Options Mngr");
		tipAlertsOn = true;
		latestFirst = true;
		fontSize = 1;
		setCommandListener(this);
		setItemStateListener(this);
		clearFields();

		// openStore creates the record if it is missing, closeStore releases the handle, and
		// loadOptions reopens the store to read it.
		openStore();
		closeStore();
		loadOptions();
	}

	private void clearFields()
	{
		mainCommand = null;
		cancelCommand = null;
		registerCommand = null;
		display = null;
		previousDisplayable = null;
		orderGroup = null;
		fontSizeGroup = null;
		serialItem = null;
		keyField = null;
	}

	public static boolean isLatestFirst()
	{
		return latestFirst;
	}

	public static int getFontSize()
	{
		return fontSize;
	}

	public static long getInstallTime()
	{
		return installTime;
	}

	public static boolean isRegistered()
	{
		return registered;
	}

	/**
	 * Returns true when the store already existed or createStore succeeded, and false on any other
	 * failure.
	 */
	private boolean openStore()
	{
		boolean recordsAvailable = false;

		try
		{
			// Try to open an existing record store.
			recordStore = RecordStore.openRecordStore("OptionsRS", false);

			// If we get here, the rs exists.
			recordsAvailable = true;
		}
		catch (RecordStoreNotFoundException e1)
		{
			// No Record Store found. Create a new one.
			recordStore = null;
			recordsAvailable = createStore();
		}
		catch(Exception e)
		{
			recordStore = null;
		}

		return recordsAvailable;
	}
	
	/**
	 * Returns false when no store was open or closing failed.
	 */
	private static boolean closeStore()
	{
		boolean closed = false;

		try
		{
			if (recordStore != null)
			{
				recordStore.closeRecordStore();
				closed = true;
			}
		}
		catch (Exception e1)
		{
		}

		return closed;
	}
	
	/**
	 * Adds leading zeros, e.g. "4D2" at width 4 becomes "04D2"; a string already at the width or
	 * longer is left as it is.
	 */
	private static void padLeft(StringBuffer string, int width)
	{
		while (string.length() < width)
		{
			string.insert(0, '0');
		}
	}
	
	private boolean createStore()
	{
		boolean created = false;

		// Create output streams.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		// The install time is saved and also feeds the last eight hex digits of the serial.
		installTime = new Date().getTime();

		// Create the serial number
		String plat = System.getProperty("microedition.platform");
		String profiles = System.getProperty("microedition.profiles");
		StringBuffer tempStr = new StringBuffer();

		// Packs the platform string's first and last characters into four hex digits, e.g. 'A'
		// (0x41) and 'Z' (0x5A) give "415A".
		int nameVal = plat.charAt(0);
		nameVal = nameVal << 8;
		nameVal += plat.charAt(plat.length() - 1);
		StringBuffer tempStr2;
		padLeft(tempStr2 = new StringBuffer(Integer.toHexString(nameVal).toUpperCase()), 4);
		tempStr.append(tempStr2.toString());
		
		// The same packing is applied to the characters at positions 5 and 7 of the profiles
		// string, which must be at least eight characters long.
		nameVal = profiles.charAt(5);
		nameVal = nameVal << 8;
		nameVal += profiles.charAt(7);
		padLeft(tempStr2 = new StringBuffer(Integer.toHexString(nameVal).toUpperCase()), 4);
		tempStr.append(tempStr2.toString());
		
		// The last eight decimal digits of the time are split into two groups of four, and each is
		// written in hex, e.g. "12345678" gives 1234 as "04D2" and 5678 as "162E".
		plat = Long.toString(installTime);
		nameVal = plat.length();
		padLeft(tempStr2 = new StringBuffer(Integer.toHexString(Integer.parseInt(plat.substring(nameVal - 8, nameVal - 4))).toUpperCase()), 4);
		tempStr.append(tempStr2.toString());
		padLeft(tempStr2 = new StringBuffer(Integer.toHexString(Integer.parseInt(plat.substring(nameVal - 4, nameVal))).toUpperCase()), 4);
		tempStr.append(tempStr2.toString());
		
		// The four 4-digit groups form a 16-hex-digit serial, the same text show displays and the
		// Register check slices.
		serial = Long.parseLong(tempStr.toString(), 16);
		
		registered = false;
		key = 0;
		
		try
		{
			recordStore = RecordStore.openRecordStore("OptionsRS", true);
			
			// Write out all info to one RS record.
			dos.writeBoolean(tipAlertsOn);
			dos.writeBoolean(latestFirst);
			dos.writeInt(fontSize);
			dos.writeBoolean(registered);
			dos.writeLong(installTime);
			dos.writeLong(serial);
			dos.writeLong(key);
			dos.close();
			recordID = recordStore.addRecord(baos.toByteArray(), 0, baos.size());
			
			created = true;
		}
		catch (RecordStoreFullException e2)
		{
			Alert errorAlert = new Alert("Critical Storage Error!", "Unable to create needed data files.\nPlease try to free memory on your device & reinstall CnB.", null, AlertType.ERROR);
			errorAlert.setTimeout(Alert.FOREVER);
			// display is still null during construction.
			CnB.display.setCurrent(errorAlert, CnB.mainList);
		}
		catch(Exception e)
		{
		}

		return created;
	}

	/**
	 * Reads the first record the enumeration returns, which is the only one written. Any failure
	 * is swallowed and leaves the statics as they were.
	 */
	private static void loadOptions()
	{
		RecordEnumeration recordEnum = null;
		DataInputStream dis = null;
		ByteArrayInputStream bais = null;
		
		// Fetch relevant records.
		try
		{
			recordStore = RecordStore.openRecordStore("OptionsRS", false);
			recordEnum = recordStore.enumerateRecords(null, null, false);
			
			recordID = recordEnum.nextRecordId();
			bais = new ByteArrayInputStream(recordStore.getRecord(recordID));
			dis = new DataInputStream(bais);

			tipAlertsOn = dis.readBoolean();
			latestFirst = dis.readBoolean();
			fontSize = dis.readInt();
			registered = dis.readBoolean();
			installTime = dis.readLong();
			serial = dis.readLong();
			key = dis.readLong();
			
			recordStore.closeRecordStore();
			recordStore = null;
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Overwrites the record whose id was set by createStore or loadOptions. Returns false when a
	 * full store made it close the form itself.
	 */
	private boolean saveOptions()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] bytes;
		
		try
		{
			recordStore = RecordStore.openRecordStore("OptionsRS", false);

			// Write out to one RS record.
			dos.writeBoolean(tipAlertsOn);
			dos.writeBoolean(latestFirst);
			dos.writeInt(fontSize);
			dos.writeBoolean(registered);
			dos.writeLong(installTime);
			dos.writeLong(serial);
			dos.writeLong(key);
			dos.close();

			bytes = baos.toByteArray();
			recordStore.setRecord(recordID, bytes, 0, bytes.length);
			
			recordStore.closeRecordStore();
			recordStore = null;
		}
		catch (RecordStoreFullException e2)
		{
			Alert errorAlert = new Alert("Storage Error!", "CnB needs more storage! If you have not done so, try \"Merging\" your transactions in one or more accounts to free storage.", null, AlertType.ERROR);
			errorAlert.setTimeout(Alert.FOREVER);
			// Shown after the form has gone, so the alert goes back to the calling screen.
			closeForm();
			CnB.display.setCurrent(errorAlert);
			return false;
		}
		catch(Exception e)
		{
		}
		return true;
	}

	/**
	 * Commands are added on every call, and closeForm removes them again.
	 */
	public final void show(Display display)
	{
		// Initialize Commands
		mainCommand = new Command("Main", Command.BACK, 2);
		cancelCommand = new Command("Cancel", Command.CANCEL, 2);
		addCommand(mainCommand);
		addCommand(cancelCommand);

		this.display = display;
		previousDisplayable = display.getCurrent();

		// Reloading first makes the dialog show the stored values rather than any edits left from
		// an earlier visit.
		loadOptions();

		// Create dialog:
		//  - Transaction view order.
		//  - View text size.
		//  - Registration serial and key.

		orderGroup = new ChoiceGroup("Trans View Order", Choice.EXCLUSIVE, orderChoices, null);
		fontSizeGroup = new ChoiceGroup("View Font Size", Choice.EXCLUSIVE, fontSizeChoices, null);

		if(!latestFirst)
		{
			orderGroup.setSelectedIndex(0, true);
		}
		else
		{
			orderGroup.setSelectedIndex(1, true);
		}

		// The stored index selects the matching entry directly, so a value outside 0 to 2 would
		// not be a valid index.
		fontSizeGroup.setSelectedIndex(fontSize, true);
		
		StringBuffer tempStr;
		// Padding to 16 hex digits keeps four full groups of four for the Register check.
		padLeft(tempStr = new StringBuffer(Long.toString(serial, 16)), 16);
		serialItem = new StringItem("Serial:", tempStr.toString().toUpperCase());
		
		append(orderGroup);
		append(fontSizeGroup);
		append("Registration:");
		append(serialItem);
		
		// An unregistered copy gets a key field and a Register command; a registered one just
		// shows the stored key.
		if(!registered)
		{
			keyField = new TextField("Key:", null, 16, TextField.ANY);
			append(keyField);
			registerCommand = new Command("Register", Command.OK, 2);
			addCommand(registerCommand);
		}
		else
		{
			padLeft(tempStr = new StringBuffer(Long.toString(key, 16)), 16);
			append(new StringItem("Key:", tempStr.toString().toUpperCase()));
		}
		
		display.setCurrent(this);
	}

	/**
	 * Changes take effect in the statics at once and are only written to the store when Main is
	 * chosen.
	 */
	public final void itemStateChanged(Item item)
	{
		int selIndx;
		
		if (item == orderGroup)
		{
			selIndx = orderGroup.getSelectedIndex();
			if(selIndx == 0)
			{
				latestFirst = false;
			}
			else
			{
				latestFirst = true;
			}
		}
		
		if (item == fontSizeGroup)
		{
			fontSize = fontSizeGroup.getSelectedIndex();
		}
	}

	/**
	 * Deleting from the last index down means each delete leaves the lower indices unchanged.
	 */
	private void closeForm()
	{
		// "Delete" all form items.
		int numItems = size();
		for(int itemLoop = numItems - 1; itemLoop > -1; itemLoop--)
		{
			delete(itemLoop);
		}

		// Switch back to calling screen.
		display.setCurrent(previousDisplayable);

		// Remove the commands.
		removeCommand(mainCommand);
		removeCommand(cancelCommand);
		// After a successful registration, commandAction has already removed the Register command.
		if(!registered)
		{
			removeCommand(registerCommand);
		}
		// Nulling the commands means that, once the form is closed, the later command checks in
		// commandAction no longer match.
		clearFields();
	}

	/**
	 * The three checks run in turn. Main saves and closes, but only closes when the save did not
	 * already close the form. Cancel throws away the edits. Register validates the key.
	 */
	public final void commandAction(Command c, Displayable d)
	{
		if(d == this)
		{
			if(c == mainCommand)
			{
				if(saveOptions())
					closeForm();
			}
		}

		if(d == this)
		{
			if(c == cancelCommand)
			{
				// Reloading replaces the values itemStateChanged changed, discarding the edits.
				loadOptions();
				closeForm();
			}
		}
		
		if(d == this)
		{
			if(c == registerCommand)
			{
				boolean keyMatch, legalKey;
				int keyDigit, serialDigit;
				Alert errorAlert;
				
				{
					String serialText;
					String tempString;
					serialText = serialItem.getText();
					
					legalKey = true;
					keyMatch = true;
					tempString = keyField.getString();

					// Validate key length.
					if(tempString.length() != 16)
					{
						legalKey = false;;
					}

					// The key field accepts any text, so exactly 16 characters is the only shape
					// let through to the digit check.
					System.out.println("KLen:" + tempString.length());

					// Attempt to match up digits.
					if(legalKey)
					{
						// Each pass compares one four-hex-digit group of the serial with the
						// matching group of the key after the key group is transformed.
						for(int loopNum = 0; loopNum < 4; loopNum += 1)
						{
							serialDigit = Integer.parseInt(serialText.substring(loopNum << 2, (loopNum + 1) << 2), 16);
							{
								long testVal1 = 29213;
								long testVal2 = 1831;
								long finalVal;

								StringBuffer tempNumStr;
								long multFac = 1;
								long baseVal = testVal1;
								
								int loopEnd;
								
								int cI;
								
								try
								{
									// A group that is not valid hex counts as 0 and then goes
									// through the same transform.
									keyDigit = Integer.parseInt(tempString.substring(loopNum << 2, (loopNum + 1) << 2), 16);
								}
								catch(NumberFormatException e)
								{
									keyDigit = 0;
								}
								finalVal = (long)keyDigit;
								
								baseVal = finalVal % testVal1;

								// Square-and-multiply: keyDigit ^ testVal2 mod testVal1.
								tempNumStr = new StringBuffer(Integer.toBinaryString((int)testVal2));
								// Reads the exponent's bits from the rightmost (least significant)
								// one leftward, squaring the base at each step and multiplying it
								// in where a bit is 1.
								loopEnd = tempNumStr.length();

								for(cI = loopEnd - 1; cI >= 0; cI -= 1)
								{
									if(tempNumStr.charAt(cI) == '1')
									{
										multFac = (multFac * baseVal) % testVal1;
									}
									baseVal = (baseVal * baseVal) % testVal1;
								}
								
								finalVal = multFac;

								keyDigit = (int)finalVal;
							}
							// A single differing group rejects the whole key, though the loop
							// still runs through all four groups.
							if(serialDigit != keyDigit)
							{
								keyMatch = false;
							}
						}
					}
				}
				
				if(legalKey && keyMatch)
				{
					// Lock up the registration and save changes.
					registered = true;
					// The validated key is stored as a number so show can display it once
					// registered.
					key = Long.parseLong(keyField.getString(), 16);
					saveOptions();
					// Removed here so that closeForm, which skips it once registered, does not
					// need to.
					removeCommand(registerCommand);
					errorAlert = new Alert("CnB:Registration", "Registration was successful.", null, AlertType.INFO);
				}
				else
				{
					errorAlert = new Alert("CnB:Registration", "Invalid Key.", null, AlertType.INFO);
				}
				errorAlert.setTimeout(Alert.FOREVER);
				// The alert returns to this form once dismissed.
				display.setCurrent(errorAlert, this);
			}
		}
	}
}
