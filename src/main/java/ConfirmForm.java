/*
 * A two-button confirmation form that shows a fixed message with Ok and Cancel commands and stores
 * two target screens, one for each choice, for a separate listener to read. The commands are
 * static fields, so the form built most recently decides which commands `okCommand` refers to.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class ConfirmForm extends Form
{
	/**
	 * Each new ConfirmForm replaces this shared command, so a listener comparing against it
	 * matches only the newest form's Ok.
	 */
	public static Command okCommand;
	private	static Command cancelCommand;
	/**
	 * Both target screens start as null and stay null until their setter is called.
	 */
	private Displayable okScreen;
	private Displayable cancelScreen;

	public static void clearCommands()
	{
		okCommand = null;
		cancelCommand = null;
	}

	public ConfirmForm(Display display, String title, String content)
	{
		super(title);
		append(content);
		okScreen = null;
		cancelScreen = null;

		// Initialize Commands
		okCommand = new Command("Ok", Command.OK, 0);
		cancelCommand = new Command("Cancel", Command.CANCEL, 0);
		addCommand(okCommand);
		addCommand(cancelCommand);
	}

	public final void setOkScreen(Displayable screen)
	{
		okScreen = screen;
	}

	public final void setCancelScreen(Displayable screen)
	{
		cancelScreen = screen;
	}

	public final Displayable getOkScreen()
	{
		return okScreen;
	}

	public final Displayable getCancelScreen()
	{
		return cancelScreen;
	}
}
