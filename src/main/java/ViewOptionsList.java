/*
 * Presents the sort and filter options for the ledger view as an implicit list. Picking Between
 * Dates, Single Type or Single Description opens a second screen, a date-range form or a type or
 * description list. Any other pick, or Ok on a second screen, runs applySelection, which turns
 * list indexes into record ids and calls the listener's applySort. Cancel anywhere calls
 * returnFromSort. The listener then reads the choices back through the getters. One commandAction
 * handles every screen, telling them apart by which Displayable sent the command.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public final class ViewOptionsList extends List implements CommandListener {

    /**
     * Static and compared by identity in commandAction. The second screens reuse these same
     * objects, so one check covers them all.
     */
    private static Command okCommand;
    private static Command cancelCommand;

    private Display display = null;
    private LedgerCanvas listener = null;

    private Form dateRangeForm;
    private DateField startDateField;
    private DateField endDateField;

    private List typeList;
    private List descriptionList;
    
    private int typeChoice;
    private int descriptionChoice;

    /**
     * The positions are tied to the switch in commandAction: 3, 4 and 5 open second screens.
     */
    private static final String[] CHOICE_LABELS = {
        "Sort Date", "Sort Type", "Sort Description",
        "Between Dates", "Single Type", "Single Description",
        "Cleared", "Pending", "Credits", "Debits"};



    public ViewOptionsList(Display display) {

        // As an IMPLICIT list, choosing an entry fires List.SELECT_COMMAND, handled like Ok.
        super("View Options", List.IMPLICIT, CHOICE_LABELS, null);
        this.display = display;

        okCommand = new Command("Ok", Command.OK, 0);
        cancelCommand = new Command("Cancel", Command.CANCEL, 0);

        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }



    /**
     * Clears the static commands and the listener as well. setListener must be called again before
     * any further command, because commandAction calls the listener without a null check.
     */
    public final void release() {

        dateRangeForm = null;
        startDateField = null;
        endDateField = null;
        typeList = null;
        descriptionList = null;
        okCommand = null;
        cancelCommand = null;
        listener = null;
    }



    public final void setListener(LedgerCanvas listener) {

        this.listener = listener;
    }



    public final int getTypeChoice() {
        
        // Holds a record id, not a list index, and stays 0 until a type list has been confirmed.
        return typeChoice;
    }



    public final int getDescriptionChoice() {

        return descriptionChoice;
    }



    public final Date getStartDate() {

        // Only valid after Between Dates has built the date fields.
        return startDateField.getDate();
    }



    public final Date getEndDate() {

        return endDateField.getDate();
    }



    private void applySelection() {

        // translate from index number to result record id
        if (typeList != null) {
            typeChoice = TypeManager.getRecordId(typeList.getSelectedIndex());
        }
        if (descriptionList != null) {
            descriptionChoice = DescriptionManager.getRecordId(descriptionList.getSelectedIndex());
        }

        listener.applySort();
    }



    public final void commandAction(Command command, Displayable displayable) {

        // Second screens are built only when chosen. A field that is still null never equals the
        // screen that sent the command, so its branch below is skipped.
        if (displayable == this ) {
            
            if (command == okCommand || command == List.SELECT_COMMAND) {

                switch (this.getSelectedIndex()) {

                    case 3:
                        Calendar temp = Calendar.getInstance();
                        // Start defaults to the first day of the current month and end to now.
                        temp.set(Calendar.DATE, 1);

                        startDateField = new DateField("Start", DateField.DATE);
                        startDateField.setDate(temp.getTime());
                        endDateField = new DateField("End", DateField.DATE);
                        endDateField.setDate(new Date());

                        dateRangeForm = new Form("Date Range");
                        dateRangeForm.append(startDateField);
                        dateRangeForm.append(endDateField);
                        dateRangeForm.addCommand(okCommand);
                        dateRangeForm.addCommand(cancelCommand);
                        dateRangeForm.setCommandListener(this);

                        display.setCurrent(dateRangeForm);
                        break;

                    case 4:
                        // The list is rebuilt each time, so a new selection replaces any earlier
                        // one.
                        typeList = TypeManager.buildTypeList("Show Type");
                        typeList.addCommand(okCommand);
                        typeList.addCommand(cancelCommand);
                        typeList.setCommandListener(this);

                        display.setCurrent(typeList);
                        break;
                    
                    case 5:
                        descriptionList = DescriptionManager.buildDescList("Show Description");
                        descriptionList.addCommand(okCommand);
                        descriptionList.addCommand(cancelCommand);
                        descriptionList.setCommandListener(this);

                        display.setCurrent(descriptionList);
                        break;

                    // Sort choices and the Cleared, Pending, Credits and Debits filters apply at
                    // once, with no second screen.
                    default:
                        applySelection();
                        break;
                }
            }
            else {
                listener.returnFromSort();
            }
        }
        
        if (displayable == dateRangeForm) {
            // The form is not a List, so only Ok applies and every other command cancels.
            if (command == okCommand) {
                applySelection();
            }
            else {
                listener.returnFromSort();
            }
        }

        if (displayable == typeList) {
            if (command == okCommand || command == List.SELECT_COMMAND) {
                applySelection();
            }
            else {
                listener.returnFromSort();
            }
        }

        if (displayable == descriptionList) {
            if (command == okCommand || command == List.SELECT_COMMAND) {
                applySelection();
            }
            else {
                listener.returnFromSort();
            }
        }
    }

}
