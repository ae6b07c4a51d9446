import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

public final class HelpScreen implements CommandListener, ItemStateListener
{
    // Commands and other instance data.
    private Command mainCommand;
    private Command okCommand;
    private Command backCommand;
    private Command backToChoiceCommand;
    private Display display;
    private Displayable previousScreen;
    private Image helpIcon;
    private Vector pages;
    
    // Forms that make up the help screen.
    private Form mainForm;
    private Form choiceForm;
    
    // ChoiceGroups for use in navigating the forms.
    private ChoiceGroup firstChoice;
    private ChoiceGroup secondChoice;
    
    // Progress indicator for help screen loader.
    private Gauge progressGauge;
    
    private String newline;
    
    //
    // Constructor.
    //
    public HelpScreen()
    {
        // Try to read image and if not assign null.
        try
        {
            helpIcon = Image.createImage("/helpIcon.png");
        }
        catch (Exception e)
        {
            helpIcon = null;
        }
        newline    = "\n";
    }
    
    //
    // Show a series of forms that combine to form a help screen.
    //
    public final void show(Display inDisplay)
    {
        Form page;
        
        mainCommand = new Command("Main", Command.BACK, 2);
        okCommand   = new Command("Ok", Command.OK, 2);
        backCommand = new Command("Back", Command.BACK, 2);
        backToChoiceCommand = new Command("Back", Command.BACK, 2);
        
        display = inDisplay;
        previousScreen  = display.getCurrent();
        
        // Provide a progress indicator as feedback while loading the page
        // data and setting up the screens.
        Form progressForm = new Form("Building help");
        // 47 is the maximum. readForm adds one step for each string item read.
        progressGauge = new Gauge("Reading help file", false, 47, 0);
        progressForm.append(progressGauge);
        display.setCurrent(progressForm);
        
        // Load the forms.
        loadPages();

        // Set command listeners and item state listeners.
        if (pages != null)
        {
            // Assign commands and listeners to each screen.
            mainForm = (Form)pages.elementAt(0);
            
            mainForm.removeCommand(backCommand);
            mainForm.addCommand(mainCommand);
            mainForm.addCommand(okCommand);
            mainForm.setItemStateListener(this);
            // choiceForm is only set when a second choice tag is read. A file without one makes
            // this line throw.
            choiceForm.addCommand(okCommand);
            choiceForm.setItemStateListener(this);
            
            // Pages 3 to 8 are the six targets of the second choice. Their back command returns to
            // the choice form instead of the main form.
            for (int a = 3; a < 9; a++)
            {
                page = (Form)pages.elementAt(a);
                page.removeCommand(backCommand);
                page.addCommand(backToChoiceCommand);
            }

            // Show the screen.
            display.setCurrent(mainForm);
        }
    }
    
    private boolean loadPages()
    {
        DataInputStream dataStream;
        boolean loaded = true;
        byte tagID;

        pages = new Vector();

        try
        {
            // Open the data stream.
            dataStream = new DataInputStream(this.getClass().getResourceAsStream("/HelpDocument.xml"));

            // Read in the forms.
            
            tagID = readTag(dataStream);
            
            // Stops at the first byte that is not '<', or at end of file, because readTag then
            // returns 0.
            while (tagID != 0)
            {
                Form pageForm = readForm(dataStream);
                pages.addElement(pageForm);
                tagID = readTag(dataStream);
            }
            dataStream.close();
        }
        catch (Exception e)
        {
            loaded = false;
            pages = null;
        }
        
        return loaded;
    }
    
    //
    // Read in a tag of the form '<', tag id, end character. Returns the tag
    // id, or zero if no tag was read.
    //
    private static byte readTag(DataInputStream inStream)
    {
        byte openChar;
        byte tagID = 0;

        try
        {
            // We are looking for one of the following tag ids.
            openChar = inStream.readByte();

            // The tag id is the byte after '<'. Any other byte is consumed and gives 0.
            if (openChar == '<')
            {
                tagID = inStream.readByte();
                // Skip the tag end character.
                inStream.readByte();
            }
        }
        catch(Exception e)
        {
            tagID = 0;
        }

        return tagID;
    }

    //
    // Read in an attribute from the input stream. Returns zero if the next 
    // data starts with neither '<' nor '/', or if reading fails.
    //
    private static byte readAttribute(DataInputStream inStream)
    {
        byte openChar;
        byte value = 0;

        try
        {
            // An attribute takes the form '<' id value or '/' value,
            // followed by a final delimiter.
            openChar = inStream.readByte();

            // '<' takes up three more bytes (id, value, delimiter). '/' takes up two. Any other
            // byte is followed by one more byte and gives 0.
            if (openChar == '<')
            {
                // Skip the attribute id.
                inStream.readByte();
                // Get the attribute value.
                value = inStream.readByte();
            }
            else
            {
                if (openChar == '/')
                {
                    // It should be a char value.
                    value = inStream.readByte();
                }
            }
            
            // Read the final delimiter.
            inStream.readByte();
        }
        catch(Exception e)
        {
            value = 0;
        }

        return value;
    }
    
    //
    // Read in text from the data stream up to '<' excluding '<'.
    // Return the result as a StringBuffer.
    //
    private static StringBuffer readText(DataInputStream inStream)
    {
        byte textRead = 0; 
        StringBuffer textString = new StringBuffer();
        
        try
        {
            // The terminating '<' is consumed, so the next readTag or readAttribute starts on the
            // byte after it.
            textRead = inStream.readByte();

            while (textRead != '<') 
            {
                // Append the character to the text string.
                textString.append((char)textRead);
                
                // Get the next char.
                textRead = inStream.readByte();
            }
        }
        catch(Exception e)
        {
            // Returns null at end of stream. A caller's toString() then throws, and loadPages
            // turns that into a failed load.
            textString = null;
        }

        return textString;
    }
    
    //
    // Reads in a single choice group from the given stream.
    //
    private ChoiceGroup readChoiceGroup(DataInputStream inStream)
    {
        byte readResult;
        ChoiceGroup choiceGroup = null;
        StringBuffer choiceText = null;
        StringBuffer textString = null;
        
        // Read the title for the choice form.
        readTag(inStream); // Skip the CHOICE tag.
        choiceText = readText(inStream);
        readResult = readAttribute(inStream);
        
        choiceGroup = new ChoiceGroup(choiceText.toString(), Choice.EXCLUSIVE);
        
        // Read the options for the choice group and create them.
        while (readResult != 99)
        {
            readResult = readTag(inStream);
            
            // Only tag 73 adds an option. Other tags are skipped.
            if (readResult == 73)
            {
                textString = readText(inStream);
                readResult = readAttribute(inStream);
                
                // Add an item to the choice group.
                choiceGroup.append(textString.toString(), helpIcon);
            }
        }
        
        return choiceGroup;
    }
    
    //
    // Reads in a single form from the given stream.
    //
    private Form readForm(DataInputStream inStream)
    {
        byte readResult;
        byte stringEnd;
        StringBuffer pageTitle = null;
        StringBuffer itemText = null;
        StringBuffer textString = null;

        Form pageForm = null;
        Item newItem = null;

        // Read the page title.
        readResult = readTag(inStream);
        pageTitle = readText(inStream);
        readResult = readAttribute(inStream);

        pageForm = new Form(pageTitle.toString());

        // Read the remaining items.
        while (readResult != 102)
        {
            // Read the tag.
            readResult = readTag(inStream);
            
            // Determine the data type.
            switch (readResult)
            {
                case 66:
                // Add a newline.
                pageForm.append(newline);
                break;
                
                case 83:
                // Add the string.
                newItem = null;
                readTag(inStream); // Skip the title tag.
                textString = readText(inStream);
                readAttribute(inStream);
                readTag(inStream);
                itemText = readText(inStream);
                readAttribute(inStream);
                stringEnd = readAttribute(inStream);

                // Update progress gauge.
                progressGauge.setValue(progressGauge.getValue() + 1);
                
                // Appending null when the end byte is not 83 makes Form.append throw and abort the
                // whole load.
                if (stringEnd == 83)
                    newItem = new StringItem(textString.toString(), itemText.toString());
                
                // Add the item to the page form.
                pageForm.append(newItem);
                break;
                
                case 67:
                // The first choice tag found in the file becomes the main menu. The second one
                // makes its page the choice form.
                if (firstChoice == null)
                {
                    firstChoice = readChoiceGroup(inStream);
                    pageForm.append(firstChoice);
                }
                else
                {
                    secondChoice = readChoiceGroup(inStream);
                    pageForm.append(secondChoice);
                    choiceForm = pageForm;
                }
                break;
            }
        }
        
        // Assign commands and listeners to each screen.
        pageForm.addCommand(backCommand);
        pageForm.setCommandListener(this);

        return pageForm;
    }
    
    //
    // Shows the page with the given index.
    //
    private void showPage(int index)
    {
        // Offset by one because page 0 is the main form.
        Form displayPage = (Form)pages.elementAt(index + 1);
        display.setCurrent(displayPage);
    }
    
    //
    // Callback method that shows the page chosen in either choice group.
    //
    public final void itemStateChanged(Item changedItem)
    {
        if (changedItem == firstChoice)
        {
            int pageIndex = firstChoice.getSelectedIndex();
            
            // Entries past the second skip the pages of the second choice.
            if (pageIndex > 1)
                pageIndex += 6;
            
            showPage(pageIndex);
        }

        if (changedItem == secondChoice)
        {
            int pageIndex = secondChoice.getSelectedIndex();
            
            // Adjust to point to the page list.
            pageIndex += 2;
            
            showPage(pageIndex);
        }
    }

    //
    // Callback method for the help screen commands.
    //
    public final void commandAction(Command inCommand, Displayable screen)
    {
        if (screen == mainForm && inCommand == mainCommand)
        {
            // Display the previous screen.
            display.setCurrent(previousScreen);
            
            // Clean up the help screen.
            mainCommand = null;
            okCommand   = null;
            backCommand = null;
            display = null;
            previousScreen = null;
            helpIcon = null;
            newline    = null;
            
            firstChoice = null;
            secondChoice = null;
            
            mainForm = null;
            choiceForm = null;
            
            // pages still holds mainForm, so this must come after leaving it is no longer needed.
            pages.removeAllElements();
            pages = null;

            System.gc();
        }

        if (screen == mainForm && inCommand == okCommand)
        {
            int pageIndex = firstChoice.getSelectedIndex();
            if (pageIndex > 1)
                pageIndex += 6;
            
            showPage(pageIndex);
        }

        if (screen == choiceForm && inCommand == okCommand)
        {
            int pageIndex = secondChoice.getSelectedIndex();
            
            // Adjust to point to the page list.
            pageIndex += 2;
            
            showPage(pageIndex);
        }

        // The back command is removed from the main form, so this only fires on the other pages.
        if (inCommand == backCommand)
            display.setCurrent(mainForm);
        
        if (inCommand == backToChoiceCommand)
            display.setCurrent(choiceForm);
    }
}
