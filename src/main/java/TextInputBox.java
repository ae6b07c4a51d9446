/*
 * A full-screen text entry box with Ok and Cancel commands and a stored screen to return to. The
 * commands are static, so each new box replaces the ones a listener compares against.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class TextInputBox extends TextBox
{
	/**
	 * Overwritten by every new TextInputBox, so it refers to the latest box's Ok.
	 */
	public static Command okCommand;
	private	static Command cancelCommand;
	private Displayable returnScreen = null;

	public TextInputBox(Display display, String boxTitle, String content, int maxChars, int constraint)
	{
		super(boxTitle, content, maxChars, constraint);

		// Initialize Commands
		okCommand = new Command("Ok", Command.OK, 0);
		cancelCommand = new Command("Cancel", Command.CANCEL, 0);
		addCommand(okCommand);
		addCommand(cancelCommand);
	}

	/**
	 * Besides nulling the shared commands, this also clears this box's return screen.
	 */
	public final void clearCommands()
	{
		okCommand = null;
		cancelCommand = null;
		returnScreen = null;
	}

	public final void setReturnScreen(Displayable screen)
	{
		returnScreen = screen;
	}

	public final Displayable getReturnScreen()
	{
		return returnScreen;
	}
}
