/*
 * Shows a form with a single date-only field and Ok and Cancel commands, and reads or sets that
 * field's date. Like the other dialogs, each construction overwrites the static command fields.
 */
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class DatePickerForm extends Form {
    
    public static Command okCommand = null;
    public static Command cancelCommand = null;

    private DateField dateField;



    public DatePickerForm(Display display, String formTitle, String fieldTitle) {

        super(formTitle);
        dateField = new DateField(fieldTitle, DateField.DATE);

        append(dateField);

        okCommand = new Command("Ok", Command.OK, 0);
        cancelCommand = new Command("Cancel", Command.CANCEL, 0);

        addCommand(okCommand);
        addCommand(cancelCommand);

    }



    public final Date getDate() {

        return dateField.getDate();
    }



    public final void setDate(Date date) {

        // Passing null leaves the field showing no date, and getDate then returns null.
        dateField.setDate(date);
    }


}
