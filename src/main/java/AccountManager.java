/*
 * Manages a set of accounts kept in the "AccountRS" record store and in one record store per
 * account, named after it, that holds Transaction records. Record 1 of "AccountRS" holds the
 * active account's name, and each later record holds one account name, so the active name is
 * stored twice. show builds a List from those names, and commandAction routes commands from that
 * list, the name box, the opening-balance canvas and the delete confirmation. accountStore,
 * activeStore and accountOpen are static, so every instance shares them. show must run before any
 * command arrives, because it creates the commands the list carries.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class AccountManager implements CommandListener, AccountActionListener {
    //Account RecordStore
    private static RecordStore accountStore = null;
    /**
     * Returns the open store of the account named in record 1 of "AccountRS"; it stays null until
     * such a store has been opened.
     */
    public static RecordStore getActiveStore() {
        return activeStore;
    }
    private static RecordStore activeStore = null;
    /**
     * Set true once "AccountRS" and an active account store are both open; the account screens
     * check it and show the start-up alert while it is false.
     */
    public static boolean accountOpen = false;
    private Command mainCommand;
    private Command setActiveCommand;
    private Command newAccountCommand;
    private Command deleteCommand;
    private Command balanceCommand;
    private List accountList;
    private Display display = null;
    private Displayable previousDisplayable = null;
    private Image activeImage;
    private Image inactiveImage;
    private TextInputBox addAccountForm;
    private ConfirmForm deleteForm;
    private AmountCanvas balanceForm;
    /**
     * Record ids behind the list rows in display order, so recordIds[i] is the "AccountRS" record
     * shown in row i; it is refilled on every list load and read by delete.
     */
    private int[] recordIds;
    private String newAccountName;
    /**
     * Names in the same row order as recordIds.
     */
    private String[] accountNames;
    
    /**
     * Clears the screen state, loads the star images and opens the stores if they already exist;
     * when they don't, accountOpen stays false.
     */
    public AccountManager() {
        //Open Accounts Store (if exists)
        resetState();
        openStores();
    }
    
    /**
     * Drops all screen references and closes both stores; nothing reopens them here, so
     * accountOpen stays false afterwards.
     */
    public final void reset() {
        resetState();
        display = null;
        previousDisplayable = null;
        closeStores();
    }

    /**
     * Clears commands, forms and the pending name and sets accountOpen false, but leaves the
     * stores as they are; a failure to load either star image is ignored.
     */
    private void resetState() {
        accountOpen = false;
        newAccountName = null;
        mainCommand = null;
        setActiveCommand = null;
        newAccountCommand = null;
        deleteCommand = null;
        balanceCommand = null;
        display = null;
        previousDisplayable = null;
        accountList = null;
        addAccountForm = null;
        deleteForm = null;
        balanceForm = null;
        try {
            activeImage = Image.createImage("/blueStar.png");
            inactiveImage = Image.createImage("/noStar.png");
        } catch (Exception e) {}
    }
    
    /**
     * Opens "AccountRS" without creating it, reads the active name from record 1 and opens that
     * account's store. Any failure, including a missing "AccountRS", leaves accountStore null and
     * accountOpen false; the result is the new accountOpen value.
     */
    private static boolean openStores() {
        //Try to open Accounts store
        try {
            //Open Accounts Record Store and most recent account
            accountStore = RecordStore.openRecordStore("AccountRS", false);
            String activeAccount = new String(accountStore.getRecord(1));
            activeStore = RecordStore.openRecordStore(activeAccount, false);
            //Is Account Record Store Open
            accountOpen = true;
        } catch (RecordStoreNotFoundException ex) {
            accountOpen = false;
            accountStore = null;
        } catch (Exception ex) {
            //if Failed 
            accountStore = null;
            accountOpen = false;
        }
        return accountOpen;
    }
    
    /**
     * Closes both stores only when accountStore is set and returns whether both closes finished;
     * an exception is swallowed and leaves the result false.
     */
    private static boolean closeStores() {
        //Try closing Account stores
        boolean success = false;
        try {
            if (accountStore != null) {
                //Close Account Stores
                accountStore.closeRecordStore();
                activeStore.closeRecordStore();
                accountStore = null;
                activeStore = null;
                success = true;
            }
        } catch (Exception ex) {}
        return success;
    }
    
    /**
     * Runs only when no account is open: it creates "AccountRS" and writes newAccountName as its
     * first record, which becomes record 1, the active pointer. amountEntered then adds the same
     * name again as a list record, so records 1 and 2 both hold it.
     */
    private boolean createAccountRecord() {
        //Create Account Record Store and write the new account name as the active record
        boolean success = false;
        try {
            accountStore = RecordStore.openRecordStore("AccountRS", true);
            byte[] nameBytes = newAccountName.getBytes();
            accountStore.addRecord(nameBytes, 0, nameBytes.length);
            success = true;
        } catch (RecordStoreFullException ex) {
            accountStore = null;
        } catch (Exception ex) {
            accountStore = null;
        }
        return success;
    }
    
    /**
     * Builds a List of account names in the order NameComparator gives, marking the name that
     * matches record 1 with the blue star and the rest with the blank one, and fills recordIds and
     * accountNames row by row. With no open account it returns an empty list; an exception stops
     * the loop and returns the rows added so far.
     */
    private List loadAccountList(String title) {
        String[] names = null;
        int count = 0;
        Image[] starList = null;
        List list = new List(title, List.IMPLICIT);
        Image image;
        if (!accountOpen) {
            return list;
        }
        try {
            String activeAccount = new String(accountStore.getRecord(1));
            // Record 1 is the pointer, not an account, so there is one row fewer than records.
            // Example: records 1 "Savings", 2 "Savings", 3 "Cheque" give count 2, rows from ids 2
            // and 3, and "Savings" gets the star.
            count = accountStore.getNumRecords()-1;
            RecordEnumeration nameRe = accountStore.enumerateRecords(null, new NameComparator(), false);
            if (count >0) {
	            recordIds = new int[count];
                accountNames = new String[count];
                //add all accounts to Account List (record 1 holds the active account name)
                for (int i=0;i<count;i++) {
                    recordIds[i] = nameRe.nextRecordId();
                    // When the enumeration reaches record 1, its id is replaced by the next one,
                    // so the pointer never becomes a row.
                    if (recordIds[i]==1) recordIds[i] = nameRe.nextRecordId();
                    accountNames[i] = new String(accountStore.getRecord(recordIds[i]));
                    if (activeAccount.compareTo(accountNames[i]) == 0) {
                        image = activeImage;
                    } else {
                        image = inactiveImage;
                    }
                    list.append(accountNames[i], image);
                }
            }
        } catch (Exception e) {}
        return list;
    }
    
    /**
     * Each call makes a new List, so the commands from show are attached again and this object is
     * set as listener; they must already exist, because List.addCommand rejects null.
     */
    private void buildAccountList() {
        accountList = loadAccountList("CnB:Account Manager");
        accountList.addCommand(mainCommand);
        accountList.addCommand(balanceCommand);
        accountList.addCommand(setActiveCommand);
        accountList.addCommand(newAccountCommand);
        accountList.addCommand(deleteCommand);
        accountList.setCommandListener(this);
    }
    
    /**
     * The commands are created before buildAccountList attaches them, and the current screen is
     * saved before the list replaces it, so Main can return to it.
     */
    public final void show(Display newDisplay) {
        //new Commands
        mainCommand = new Command("Main", Command.BACK, 2);
        balanceCommand = new Command("Show Balance",Command.ITEM,1);
        setActiveCommand = new Command("Set Active",Command.ITEM,1);
        newAccountCommand = new Command("New Account",Command.ITEM, 1);
        deleteCommand = new Command("Delete Account",Command.ITEM,1);
        //Build Account List
        buildAccountList();
        display = newDisplay;
        previousDisplayable = display.getCurrent();
        display.setCurrent(accountList);
    }

    /**
     * Shows the screen saved by show and drops the display and command references; show must run
     * again before the list is used.
     */
    private void restorePrevious() {
        //Restore previous Displayable
        display.setCurrent(previousDisplayable);
        display = null;
        previousDisplayable = null;
        mainCommand = null;
        setActiveCommand = null;
        newAccountCommand = null;
        deleteCommand = null;
        balanceCommand = null;
    }
    
    /**
     * Runs on the balance canvas's OK. With no open account it first creates "AccountRS". It then
     * adds newAccountName as a list record, creates that account's store and writes an opening
     * Transaction with the entered amount, category 0 and description id 0, cleared and dated now.
     * Failures are swallowed, and the list is rebuilt either way.
     */
    public final void amountEntered() {
        //create Account Record Store if not exists
        if (!accountOpen) createAccountRecord();
        //Create a new activeStore
        RecordStore tempStore = null;
        Transaction openingBalance = new Transaction(balanceForm.getAmount(),0,0);
        try {
            //add New account to Account RS
            byte[] nameBytes = newAccountName.getBytes();
            accountStore.addRecord(nameBytes, 0, nameBytes.length);
            //open new Account
            tempStore = RecordStore.openRecordStore(newAccountName, true);
            //create opening balance transaction
            TransactionEditor.insertRecord(tempStore,openingBalance);
            //close new Account if not first
            if (accountOpen) tempStore.closeRecordStore(); else {
                // With no account open before, the new account becomes the active store and stays
                // open; otherwise its store was closed just above and the active account is
                // unchanged.
                activeStore = tempStore;
                accountOpen = true;
            }
        } catch (RecordStoreFullException ex) {
        } catch (Exception ex) {}
        //Build Account List
        buildAccountList();
        display.setCurrent(accountList);
    }
    
    /**
     * Sums every transaction of the selected account into two totals and shows them in an alert
     * that returns to the list; if the store can't be opened or read, the totals stay 0 and are
     * still shown.
     */
    private void showBalance() {
        //show selected account balance
        if (!accountOpen) {
            showStartupAlert();
            return;
        }
        Transaction transaction;
        int actualBalance=0;
        int availableBalance =0;
        //Get Balance of Selected Account
        String accountName = accountList.getString(accountList.getSelectedIndex());
        RecordStore tempStore = null;
        RecordEnumeration transactionRe = null;
        // A name starting with '*' loses its first two characters before the store is opened, so
        // "* Savings" opens "Savings".
        if (accountName.charAt(0) == '*') accountName = accountName.substring(2);
        try {
            // Under MIDP, opening a store that is already open returns the same object, and it is
            // only closed after as many closes as opens, so closing tempStore below leaves
            // activeStore open when the active account is chosen.
            tempStore = RecordStore.openRecordStore(accountName, false);
            //Find Active raw total and available total
            transactionRe = tempStore.enumerateRecords(null,null, false);
            for (int i=0;i<transactionRe.numRecords();i++) {
                transaction = new Transaction(transactionRe.nextRecord());
                // Actual counts only transactions flagged cleared, while Available counts all of
                // them.
                if (transaction.isCleared()) actualBalance += transaction.getAmount();
                // Example: +5000 cleared and -1200 not cleared give Actual 5000 and Available
                // 3800.
                availableBalance += transaction.getAmount();
            } 
            transactionRe.destroy();
            tempStore.closeRecordStore();
        } catch (Exception ex) {
        }
        Alert alr = new Alert("Account: "+accountName,
                 "Actual: $"+AmountCanvas.formatAmount(actualBalance)+
                 "\nAvailable: $"+AmountCanvas.formatAmount(availableBalance),null,AlertType.INFO);
        alr.setTimeout(Alert.FOREVER);
        display.setCurrent(alr,accountList);
    }
    
    private void showStartupAlert() {
        Alert alr = new Alert("CnB Start Up!",
        "Please use \"New Account\" to create a new account.\n"+
        "ie 'Savings'\nView Help topic 3.3 for more info.",null,AlertType.INFO);
        alr.setTimeout(Alert.FOREVER);
        display.setCurrent(alr,accountList);
    }
    
    /**
     * Dispatch is by the screen the command came from; each branch compares the displayable with a
     * field holding one of the screens this class built.
     */
    public final void commandAction(Command command, Displayable displayable) {
        String name;
        Alert alr;
        
        //---Respond from New Account Name Canvas---
        if (displayable == addAccountForm) {            
            if (command == TextInputBox.okCommand) {
                newAccountName = addAccountForm.getString().trim();
                //Check for duplicate name
                boolean duplicate = false;
                // The trimmed name is compared exactly and case-sensitively with every row, so
                // "savings" is accepted beside "Savings"; this check runs before the blank check.
                if (accountList.size() >0) {
	                for (int i=0;i<accountList.size();i++) {
	                    if (newAccountName.compareTo(accountList.getString(i))==0) duplicate = true;
	                }
                }
                if (duplicate) {
                    alr = new Alert("Duplicate Account",
                     "There is already an account named "+newAccountName+".\nAccounts must have unique name",null,AlertType.ERROR);
                     alr.setTimeout(Alert.FOREVER);
                     display.setCurrent(alr,addAccountForm);
                //Check for zero length name
                } else if (newAccountName.length() == 0) {
                    alr = new Alert("Account Alert","An account name can not be blank.",null,AlertType.ERROR);
                    alr.setTimeout(3000);
                    display.setCurrent(alr,addAccountForm);
                } else {
                    //Switch to balanceForm with New Account Name
                    display.setCurrent(balanceForm);
                }                
            } else {
                //Go back to Accounts List (Cancelled Adding an Account)
                display.setCurrent(addAccountForm.getReturnScreen());
                // The name box and balance canvas are created together by New Account, so
                // cancelling either releases both, and the next New Account builds fresh ones.
                addAccountForm.clearCommands();
                addAccountForm = null;
                balanceForm.releaseResources();
                balanceForm = null;
            }
        }      
        
        //---Respond from New Account Balance Canvas---
        if (displayable == balanceForm) {
            if (command == AmountCanvas.okCommand) {
                //Create New Account and setActive
                amountEntered();
            } else {
                //Cancelled AddAccount form, return to accounts list
                display.setCurrent(balanceForm.getReturnScreen());
                addAccountForm.clearCommands();
                addAccountForm = null;
                balanceForm.releaseResources();
                balanceForm = null;
            }
        }
        
        //---Respond from Delete Account confirmation---
        if (displayable == deleteForm) {
            if (command == ConfirmForm.okCommand) {
                // loadAccountList filled recordIds in row order, so the selected index gives the
                // "AccountRS" record holding that name; both that record and the account's own
                // store are deleted. The active row can't reach here, because the Delete command
                // refuses it.
                int i = recordIds[accountList.getSelectedIndex()];
                try {
                    //Delete Account Info
                    name = new String(accountStore.getRecord(i));
                    accountStore.deleteRecord(i);
                    RecordStore.deleteRecordStore(name);
                } catch (Exception ex) {
                }
                ConfirmForm.clearCommands();
                deleteForm = null;
                //Build Account List
                buildAccountList();
                display.setCurrent(accountList);
            } else {
                //Cancelled Delete Account form, return to Accounts list
                display.setCurrent(deleteForm.getCancelScreen());
                ConfirmForm.clearCommands();
                deleteForm = null;
            }
        }
        
        //---Respond from Account List Command OK---
        if (displayable == accountList) {
            //Set selected Account List Item to Active
            if ((command == List.SELECT_COMMAND)||(command == setActiveCommand)) {
                if (!accountOpen) {
                    showStartupAlert();
                    return;
                }
                name = accountList.getString(accountList.getSelectedIndex());
                // Rows starting with '*' can't be made active.
                if (name.charAt(0) == '*') return;
                try {
                    //Set selected account as active
                    byte[] nameBytes = name.getBytes();
                    // Record 1 is overwritten with the chosen name before the old active store is
                    // closed and the chosen one opened, so openStores finds this account on the
                    // next start. Choosing the account already active closes and reopens its
                    // store.
                    accountStore.setRecord(1,nameBytes,0,nameBytes.length);
                    activeStore.closeRecordStore();
                    activeStore = RecordStore.openRecordStore(name,false);
                }catch (RecordStoreFullException ex) {
                    alr = new Alert("Storage Error!",
                     "CnB needs more storage! If you have not done so, try \"Merging\" "+
                     "your transactions in one or more accounts to free storage.",null,AlertType.ERROR);
                     alr.setTimeout(Alert.FOREVER);
                     // On a full store this leaves the account screens for the main list, which
                     // is current again when the alert is shown and so comes back after it.
                     restorePrevious();
                     CnB.display.setCurrent(alr);
                     return;
                } catch (Exception e) {}
                //Build Account List
                buildAccountList();
                display.setCurrent(accountList);
            }
            if (command == newAccountCommand) {
                //Create New Account Canvas
                balanceForm = new AmountCanvas(display,"New Balance:", 0);
                balanceForm.setCommandListener(this);
                balanceForm.setReturnScreen(accountList);
                balanceForm.setCallback(this);
                addAccountForm = new TextInputBox(display,"Add Account","", 16, TextField.ANY);
                addAccountForm.setCommandListener(this);
                addAccountForm.setReturnScreen(accountList);
                display.setCurrent(addAccountForm);
            }
            if (command == deleteCommand) {
                //Delete Account Form
                if (!accountOpen) {
                    showStartupAlert();
                    return;
                }
                Image img = accountList.getImage(accountList.getSelectedIndex());
                // The active row is found by its image: loadAccountList gave activeImage only to
                // the name matching record 1, so that account can't be deleted until another one
                // is made active.
                if (img == activeImage) {
                    alr = new Alert("Delete Alert","Can not delete an 'Active' account.\nPlease make another "+
                    "account active\nor create another account\nto delete this account.",null,AlertType.ALARM);
                    alr.setTimeout(5000);
                    display.setCurrent(alr,accountList);
                } else {
                    // The confirmation returns to the account list on both OK and cancel; its OK
                    // is handled by the deleteForm branch above.
                    deleteForm = new ConfirmForm(display,"Delete Account","Are you Sure you want\nto delete Account?\n"+accountList.getString(accountList.getSelectedIndex()));
                    deleteForm.setOkScreen(accountList);
                    deleteForm.setCancelScreen(accountList);
                    deleteForm.setCommandListener(this);
                    display.setCurrent(deleteForm);
                }
            }
            if (command == mainCommand) restorePrevious();
            if (command == balanceCommand) showBalance();
       }
    }
}
