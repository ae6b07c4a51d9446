/*
 * A form that asks for one text value and whether it clears instantly or is pending. The text
 * field and a two-choice group are built once in the constructor. Callers then read or preset them
 * through the getters and setters, and keep a screen to return to. Like the other dialogs, the Ok
 * and Cancel commands live in static fields that each new form overwrites.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class EntryForm extends Form
{
	public static Command okCommand = null;
	private	static Command cancelCommand = null;
	private Displayable returnScreen;
	private TextField valueField;
	private ChoiceGroup clearsGroup;
	private static final String[] clearOptions = {"Instant", "Pending"};
	/**
	 * These images are copied from ItemType when this class is first initialized, so
	 * ItemType.loadIcons must run before then or the choices get null icons.
	 */
	private static final Image[] clearIcons = {ItemType.instantIcon, ItemType.pendingIcon};

	public EntryForm(Display display, String boxTitle, String fieldTitle, String fieldText, int maxChars, int constraint)
	{
		super(boxTitle);
		
		valueField = new TextField(fieldTitle, fieldText, maxChars, constraint);
		clearsGroup = new ChoiceGroup("Clears:", Choice.EXCLUSIVE, clearOptions, clearIcons);
		// New forms default to index 0, which is "Instant".
		clearsGroup.setSelectedIndex(0, true);
		
		append(valueField);
		append(clearsGroup);
		
		returnScreen = null;

		// Initialize Commands
		okCommand = new Command("Ok", Command.OK, 0);
		cancelCommand = new Command("Cancel", Command.CANCEL, 0);
		addCommand(okCommand);
		addCommand(cancelCommand);
	}
	
	public static void clearCommands()
	{
		okCommand = null;
		cancelCommand = null;
	}
	
	public final void setReturnScreen(Displayable screen)
	{
		returnScreen = screen;
	}
	
	public final Displayable getReturnScreen()
	{
		return returnScreen;
	}

	public final String getValue()
	{
		return valueField.getString();
	}
	
	public final void setValue(String newValue)
	{
		valueField.setString(newValue);
	}
	
	/**
	 * Index 0 is "Instant" because of the order in clearOptions, so any other selection counts as
	 * pending.
	 */
	public final boolean isInstant()
	{
		boolean isInst = false;
		
		if (clearsGroup.getSelectedIndex() == 0)
		{
			isInst = true;
		}
		
		return isInst;
	}
	
	/**
	 * Maps true to index 0 and false to index 1, the inverse of isInstant.
	 */
	public final void setInstant(boolean isInst)
	{
		int index = 0;
		
		if(!isInst)
		{
			index = 1;
		}
		
		clearsGroup.setSelectedIndex(index, true);
	}
}
