/*
 * Runs the Checks 'n' Balances main menu as a MIDP MIDlet. startApp loads item icons, builds the
 * implicit menu list, stores the Display in a static field that other screens use, and creates the
 * manager and editor objects. It then shows either the menu or a trial reminder alert that returns
 * to the menu. commandAction maps the selected menu index to one of those objects, and adding or
 * viewing transactions also requires an open account and an unexpired trial. destroyApp releases
 * what the account, type and description managers hold.
 */
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class CnB extends MIDlet implements CommandListener {	
	/**
	 * The order here is the order of the switch cases in commandAction, so inserting or moving an
	 * entry shifts which action each index runs.
	 */
	private static String[] menuItems = {"Add Transaction", "View Transactions", "Manage Accounts", "Manage Types", "Manage Descriptions", "Manage Options", "Help", "About CnB"};
	private static Command exitCommand = new Command("Exit", Command.EXIT, 0);
	private static Command okCommand = new Command("Ok", Command.OK, 0);
	/**
	 * Static so other classes can show alerts with CnB.display and return to CnB.mainList, as
	 * TransactionEditor does; both are set in startApp.
	 */
	public static Display display;
	/**
	 * Set from the handset platform check, not from the stored registration state that the trial
	 * code reads through OptionsForm.
	 */
	public static boolean registered = false;
	public static List mainList;
	private AccountManager accountManager;
	private TransactionEditor transactionEditor;
	private TypeManager typeManager;
	private DescriptionManager descriptionManager;
	private OptionsForm optionsForm;
	private HelpScreen helpScreen;
	
	public CnB() {		
		
	}
		
	/*
	 * (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	public void startApp() {
		ItemType.loadIcons();
		//build the main menu
		mainList = new List("CnB:Main", List.IMPLICIT, menuItems, null);
		mainList.addCommand(exitCommand);
		mainList.addCommand(okCommand);
		// In an IMPLICIT list, selecting an entry delivers List.SELECT_COMMAND to this listener,
		// which commandAction treats the same as Ok.
		mainList.setCommandListener(this);
		//check to see if running on a Nokia handset
		registered = isNokiaPlatform();
		
		//create the display object		
		display = Display.getDisplay(this);
		//instantiate the supporting classes
		typeManager = new TypeManager();
		descriptionManager = new DescriptionManager();
		accountManager = new AccountManager();
		transactionEditor = new TransactionEditor();
		optionsForm = new OptionsForm();
		
		long day = 32;
        //now in milliseconds
        long now = new Date().getTime();
		//the install time
		long then = OptionsForm.getInstallTime();
		//use now to generate the current trial day
        long diff = now - then;
        // Counts whole days since install, truncated, so a difference of 25.9 days gives mday 25.
        int mday = (int)(diff/(1000L*60L*60L*24L));
        System.out.println("Day:"+mday);
        // The reminder appears only after day 20 and only when unregistered. With day 32 and mday
        // 25 it reads 7 days remaining, and from day 33 on the negative remainder is clamped to 0.
        if(mday > 20) {
            if(OptionsForm.isRegistered() == false) {
            	StringBuffer text = new StringBuffer("CnB has not been Registered.\n");
            	text.append("You have ");
            	int rday = (int)day - mday;
            	if(rday < 0)
            		rday = 0;
            	text.append(rday);
            	text.append(" days remaining\nwith your trial period.\n");
            	text.append("Please visit www.vendor.example\nto register your copy.");
            	Alert registrationAlert = new Alert("CnB:Registration", text.toString(), null, AlertType.INFO);
            	registrationAlert.setTimeout(Alert.FOREVER);
            	// The alert stays until dismissed and then hands over to mainList, so returning
            	// early here still ends on the menu.
            	display.setCurrent(registrationAlert, mainList);
            	return;
            }
        }		
		//show the main menu        
		display.setCurrent(mainList);
	}
	/*
	 * (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	public void pauseApp() {		
	}
	/*
	 * (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	public void destroyApp(boolean unconditional) {
		// Releases the three managers that startApp created.
		accountManager.reset();
		typeManager.close();
		descriptionManager.close();
	}
	
	/**
	 * Returns true when registered or within 32 days of install (32 × 86,400,000 = 2,764,800,000
	 * ms). Otherwise it puts a blocking alert over the menu and returns false, so the caller skips
	 * the screen.
	 */
	private static boolean checkTrialPeriod(){
		if(OptionsForm.isRegistered())
			return true;
		boolean valid = true;
		final long DAYS_32 = 1000L*60L*60L*24L*32L;
		long test = OptionsForm.getInstallTime() + DAYS_32;
		long now = new Date().getTime();
		if(now > test) {
			valid = false;
			Alert registrationAlert = new Alert("CnB:Registration", "It has been over 30 days and\nCnB has not been Registered.\nTo continue to use CnB,\nplease register your copy at\nwww.vendor.example.", null, AlertType.INFO);
			registrationAlert.setTimeout(Alert.FOREVER);
			display.setCurrent(registrationAlert, mainList);
		}
		return valid;
	}
	
    /**
     * True when microedition.platform starts with any of the three prefixes; the loop continues
     * after a match, but the result cannot turn back to false.
     */
    private static boolean isNokiaPlatform() {
        final String[] strPlatforms = {"Nokia36", "Nokia76", "NokiaN-" };
        boolean boolReturn = false;
        String sPlatform = System.getProperty("microedition.platform");
        for(int i = 0; i < strPlatforms.length; i++) {
        	if (sPlatform.startsWith(strPlatforms[i])) {
        		boolReturn = true;
        	}
        }
        return boolReturn;
    }
	
    private static void showStartupAlert(){
    	Alert startAlert = new Alert("CnB Start Up!", "Please use \"Manage Accounts\" to create a new account.\nie 'Savings'\nView Help topic 3.3 for more info.", null, AlertType.INFO);
    	startAlert.setTimeout(Alert.FOREVER);
    	display.setCurrent(startAlert, mainList);
    }
    
	/*
	 * (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command cmd, Displayable screen) {
		if(cmd == exitCommand) {
			destroyApp(false);
			notifyDestroyed();
		}
		if(cmd == okCommand || cmd == List.SELECT_COMMAND) {
			switch(mainList.getSelectedIndex()) {
				//Add Transactions
				case 0:{
					//prevent adding transaction with no defined account
					if(AccountManager.accountOpen == true) {
						//trial period still in tact
						if(checkTrialPeriod()) {
							// The editor records the screen now showing, the menu, as where it
							// returns after saving or cancelling.
							transactionEditor.setDisplay(Display.getDisplay(this));
							transactionEditor.startAmountEdit(new Transaction());
						}
					}
					else 
						showStartupAlert();
				}break;
				//View Transactions
				case 1:{
					//prevent viewing transaction with no defined account
					if(AccountManager.accountOpen == true) {
						//trial period still in tact
						if(checkTrialPeriod()) {
							// A new ledger canvas is created on each visit and given the shared
							// editor.
							LedgerCanvas ledgerCanvas = new LedgerCanvas(display, transactionEditor);
							ledgerCanvas.enableSelection(true);
							ledgerCanvas.show(display);
						}
					}
					else
						showStartupAlert();
				}break;
				//Manage Accounts
				case 2:{
					accountManager.show(display);
				}break;
				//Manage Types
				case 3:{
					typeManager.start(display);
				}break;
				//Manage Descriptions
				case 4:{
					descriptionManager.start(display);
				}break;
				//Options
				case 5:{
					optionsForm.show(display);
				}break;
				//Help
				case 6:{
					helpScreen = new HelpScreen();
					helpScreen.show(display);
				}break;
				//About
				case 7:{
					// 95 is only the starting capacity; the buffer grows if the text is longer.
					StringBuffer info = new StringBuffer(95);
					info.append("Checks 'n' Balances\nv1.0\n\n");
					info.append("Sample Vendor Ltd\n");
					info.append("Copyright 2008\n");
					info.append("www.vendor.example\n\n");
					info.append("Programming & Graphics\n");
					info.append("Alex Sample");
					Image iconImage = null;
					try{
						iconImage = Image.createImage("/CnB.png");
					}catch(Exception e){}
					Alert infoAlert = new Alert("CnB:About", info.toString(), iconImage, AlertType.INFO);
					infoAlert.setTimeout(Alert.FOREVER);
					display.setCurrent(infoAlert, mainList);
				}break;
			}
		}		
	}
}
