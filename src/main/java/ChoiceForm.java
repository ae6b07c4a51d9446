/*
 * Shows a titled form holding one exclusive (single-answer) choice group, with Ok and Cancel
 * commands. Callers fill it through appendChoice, then write or read the selected index. Both
 * commands live in static fields, so each new ChoiceForm replaces the ones any earlier form
 * exposed there.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public final class ChoiceForm extends Form {
    
    public static Command okCommand = null;
    public static Command cancelCommand = null;

    private ChoiceGroup choiceGroup;


    public ChoiceForm(String formTitle, String choiceTitle) {

        super(formTitle);
        choiceGroup = new ChoiceGroup(choiceTitle, ChoiceGroup.EXCLUSIVE);

        append(choiceGroup);

        okCommand = new Command("Ok", Command.OK, 0);
        cancelCommand = new Command("Cancel", Command.CANCEL, 0);

        addCommand(okCommand);
        addCommand(cancelCommand);

    }



    public final void setSelection(int choiceIndex) {
        
        // Out-of-range indexes are ignored, so -1, or 0 on an empty group, leaves the selection
        // unchanged.
        if (choiceIndex >= 0 && choiceIndex < choiceGroup.size()) {
            choiceGroup.setSelectedIndex(choiceIndex, true);
        }
    }



    public final int getSelection() {

        // Gives -1 when the group has no elements.
        return choiceGroup.getSelectedIndex();
    }



    public final ChoiceGroup getChoiceGroup() {
        
        return choiceGroup;
    }



    public final int appendChoice(String choiceName, Image choiceImage) {
        
        // Returns the index the new choice was given, which callers can later pass to
        // setSelection.
        return choiceGroup.append(choiceName, choiceImage);
    }



}
