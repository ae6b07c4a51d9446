/*
 * A full-screen canvas for keying in a signed money amount, held as an int count of cents. Digit
 * keys shift the amount one decimal place and add the digit in the direction of the sign field.
 * Star or LEFT drops the last digit, pound or RIGHT flips the sign, and FIRE calls the listener's
 * amountEntered. After every key, a value whose magnitude is above 25,000,000 cents raises a timed
 * alert and the previous amount is restored. paint redraws the whole screen only while
 * needsRepaint is set and otherwise refreshes just the value box, using formatAmount to turn cents
 * into a dollar string.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AmountCanvas extends Canvas
{
    private Display display;
    private String title;
    private Font font;
    private int valueColor;
    private int originX;
    private int originY;
    private int boxWidth;
    private int boxHeight;
    private int amount;
    /**
     * Direction new digits are added in: 1 for zero or positive, -1 for negative, so -12 followed
     * by 3 gives -120 + -3 = -123.
     */
    private int sign;
    /**
     * True makes the next paint draw background, title, box and key hints; false redraws only the
     * inside of the value box.
     */
    private boolean needsRepaint;
    
    private Image fontImage;
    private BitmapFont bitmapFont;

    private Displayable returnScreen;
    private AccountActionListener callback;
    
    /**
     * Static, so it is replaced each time a canvas is constructed and set to null by
     * releaseResources.
     */
    public static Command okCommand = null;
    private static Command cancelCommand = null;
    
    //
    // Constructor.
    //
    public AmountCanvas(Display inDisplay, String inTitle, int initialValue)
    {
        amount = initialValue;
        
        returnScreen = null;
        callback = null;
        
        title = "Dollar amount";
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, 
                               Font.SIZE_MEDIUM);
        valueColor = 0x00FF0000; 
        // Sized for the widest string formatAmount produces below the limit, with 2 px padding on
        // each side; the origin then centres the box on the canvas.
        boxWidth = font.stringWidth("-888,888.88") + 4;
        boxHeight = font.getHeight() + 4;
        originX = (getWidth() - boxWidth)  / 2;
        originY = (getHeight() - boxHeight) / 2;
        needsRepaint = true;
        sign = 1;

        // An initial zero keeps sign at 1, matching the reset rule in keyPressed.
        if (amount < 0)
            sign = -1;

        okCommand = new Command("Ok", Command.OK, 0);
        cancelCommand =  new Command("Cancel", Command.CANCEL, 0);

        addCommand(okCommand);
        addCommand(cancelCommand);

        try
        { 
            fontImage = Image.createImage("/Small06_A1UBL.png");
            bitmapFont = new BitmapFont(fontImage, "/Small06_A1UBL.dat");
        }
        catch (Exception e) {}

        title = inTitle;
        display = inDisplay;
    }

    //
    // Nullify instance variables.
    //
    public final void releaseResources()
    {
        // The commands are static, so this also clears them for any other canvas using them.
        okCommand = null;
        cancelCommand = null;
        display = null;

        returnScreen = null;
        callback = null;

        font = null;
        fontImage = null;
        bitmapFont = null;
    }

    //
    // Accessor method for the return screen field.
    //
    public final void setReturnScreen(Displayable inScreen)
    {
        returnScreen = inScreen;
    }

    //
    // Accessor method for the callback field.
    //
    public final void setCallback(AccountActionListener targetClass)
    {
        callback = targetClass;
    }

    //
    // Accessor method for the return screen field.
    //
    public final Displayable getReturnScreen()
    {
        return returnScreen;   
    }

    //
    // Accessor method for the amount field.
    //
    public final int getAmount()
    {
        return amount;
    }

    //
    // Formats an amount in cents for display in dollars and cents.
    //
    public static String formatAmount(int inAmount)
    {
        StringBuffer format = new StringBuffer();
        int positiveAmount = inAmount;
        int thousand = 0;
        int hundred = 0;
        int ten = 0;
        
        if (positiveAmount < 0)
        {
            format.append("-");
            positiveAmount = -positiveAmount;
        }
            
        // thousand counts whole blocks of 100000 cents (thousands of dollars), hundred is the
        // remaining dollars 0-999 and ten the remaining cents 0-99; 123456789 gives 1234, 567 and
        // 89, so the result is "1234,567.89".
        thousand = positiveAmount / 100000;
        hundred = (positiveAmount - (thousand * 100000)) / 100;
        ten = (positiveAmount - (thousand * 100000) - (hundred * 100));
        
        if (thousand >= 1)
        {
            format.append(thousand);
            format.append(",");
            
            // Pads the dollars to three digits only after a thousands group, so 100005 becomes
            // "1,000.05" while 5 becomes "0.05".
            if (hundred < 100)
                format.append("0");
            
            if (hundred < 10)
                format.append("0");
        }
    	
        format.append(hundred);
        format.append(".");
        
        // Cents always show two digits: 5 gives "05".
        if (ten < 10)
            format.append("0");
            
        format.append(ten);
        
        return format.toString();
    }
    
    //
    // Override showNotify to allow us to set the need for repaint flag.
    //
    protected final void showNotify()
    {
        // Forces a full redraw whenever the canvas becomes visible again, such as after the alert
        // in keyPressed times out.
        needsRepaint = true;
    }

    //
    // Override the paint method.
    //
    protected final void paint(Graphics buffer)
    {
        String msgClear = "* Use LEFT/* to Clear";
        String msgToggle = "Use RIGHT/# for (+/-)";
        
        if (needsRepaint)
        {
            // Render static screen elements.
            buffer.setColor(0x00DDDDDD);
            buffer.fillRect(0, 0, getWidth(), getHeight());
            buffer.setColor(0x00000000);
            buffer.setFont(Font.getDefaultFont());
            buffer.drawString(title, 2, 2, Graphics.LEFT | Graphics.TOP);
            // The dollar sign is right-aligned just left of the box outline.
            buffer.drawString("$", originX - 2, originY + 2, Graphics.RIGHT | Graphics.TOP);
            buffer.drawRect(originX, originY, boxWidth, boxHeight);
            
            // Key reminders.
            bitmapFont.drawString(buffer, msgClear, (getWidth() >> 1), getHeight() - (bitmapFont.getHeight() << 1) - 1, Graphics.HCENTER | Graphics.TOP);
            // The two hints stack at the bottom, clear on the second-last line and toggle on the
            // last, each 1 px above the line below.
            bitmapFont.drawString(buffer, msgToggle, (getWidth() >> 1), getHeight() - bitmapFont.getHeight() - 1, Graphics.HCENTER | Graphics.TOP);
            
            needsRepaint = false;
        }
        else
        {
            // Render dynamic screen elements.
            buffer.setColor(0x00DDDDDD);
            // Fills from one pixel inside the outline to one pixel short of its far edges, so the
            // drawRect outline stays intact.
            buffer.fillRect(originX + 1, originY + 1, boxWidth - 1, boxHeight - 1);
        }
        
        // Negative amounts are drawn in red, zero and positive ones in black.
        if (amount >= 0)
            valueColor = 0x00000000;
        else
            valueColor = 0x00FF0000;
        
        buffer.setColor(valueColor);
        buffer.setFont(font);
        // Right-aligned 2 px inside the box so that the digits grow leftward.
        buffer.drawString(formatAmount(amount), originX + boxWidth - 2, originY + 2, Graphics.RIGHT | Graphics.TOP);
	}

    //
	// Callback method for repsonding to receipt of a key press event.
  	//
	protected final void keyPressed(int keyCode)
	{
        String msg;
        Alert msgAlert;
        // Kept so that an entry over the limit can be undone.
        int oldAmount = amount;

        // Check to see if it is a Key Code.
        switch(keyCode)
        {
            // Raw key code -8 behaves exactly like KEY_STAR.
            case -8: // Other.
            case KEY_STAR:
            // Divide by 10, or clear.
            amount /= 10;
            if (amount == 0)
                sign = 1;
            break;
            
            case KEY_POUND:
            // Set the sign of the number.
            sign = -sign;
            // Sign and amount flip together so digits keep extending the magnitude; flipping zero
            // still ends with sign reset to 1 below.
            amount = -amount;
            break;
            
            case KEY_NUM0:
            // Set the number.
            if (amount != 0)
                amount *= 10;
            break;
            
            case KEY_NUM9:
            // Set the number.
            if (amount == 0)
                amount = 9;
            else
                amount = amount * 10 + (9 * sign);
            break;
            
            case KEY_NUM1:
            // Set the number.
            if (amount == 0)
                amount = 1;
            else
                amount = amount * 10 + (1 * sign);
            break;
            
            case KEY_NUM2:
            // Set the number.
            if (amount == 0)
                amount = 2;
            else
                amount = amount * 10 + (2 * sign);
            break;
            
            case KEY_NUM3:
            // Set the number.
            if (amount == 0)
                amount = 3;
            else
                amount = amount * 10 + (3 * sign);
            break;
            
            case KEY_NUM4:
            // Set the number.
            if (amount == 0)
                amount = 4;
            else
                amount = amount * 10 + (4 * sign);
            break;
            
            case KEY_NUM5:
            // Set the number.
            if (amount == 0)
                amount = 5;
            else
                amount = amount * 10 + (5 * sign);
            break;
            
            case KEY_NUM6:
            // Set the number.
            if (amount == 0)
                amount = 6;
            else
                amount = amount * 10 + (6 * sign);
            break;
            
            case KEY_NUM7:
            // Set the number.
            if (amount == 0)
                amount = 7;
            else
                amount = amount * 10 + (7 * sign);
            break;
            
            case KEY_NUM8:
            // Set the number.
            if (amount == 0)
                amount = 8;
            else
                amount = amount * 10 + (8 * sign);
            break;
            
            // Keys with no case above are mapped to game actions, so LEFT and RIGHT repeat the
            // star and pound behaviour; other actions change nothing.
            default:
            // Check to see if it is a game action.
            switch (getGameAction(keyCode))
            {
                case LEFT:
                // Divide by 10, or clear.
                amount /= 10;
                if (amount == 0)
                    sign = 1;
                break;
                
                case RIGHT:
                // Set the sign of the number.
                sign = -sign;
                amount = -amount;
                break;
                
                case FIRE:
                // Leaves the amount unchanged and hands control to the listener set through
                // setCallback.
                callback.amountEntered();
                break;
            }
            break;
        }
        // Zero carries no sign, after a flip too, so the next digit starts positive in step with
        // sign.
        if (amount == 0)
            sign = 1;
        
        // Make sure the user did not accidently enter too large an amount.
        if (Math.abs(amount) > 25000000)
        {
            // The limit is 25,000,000 cents ($250,000.00). Because the amount never exceeds it
            // before a key, amount * 10 + 9 stays far inside int range.
            msg = "If you have $" + formatAmount(amount);
            msgAlert = new Alert("Value Too Large!", 
                                       "You do not need this program," +
                                       "\n" + msg, null,AlertType.ERROR);
            
            msgAlert.setTimeout(3000);
            // The alert shows for 3000 ms, then the display returns to this canvas.
            display.setCurrent(msgAlert, this);
            
        	amount = oldAmount;
            // Restores the previous amount and requests a full redraw, since the alert covered the
            // whole screen.
            needsRepaint = true;
        }
        
		// Only queues a paint; the needsRepaint flag chooses full or partial drawing when paint
		// runs.
		repaint();
	}
}
