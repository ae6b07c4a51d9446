/*
 * Drives the chain of screens that creates, edits or deletes one transaction in the active
 * account's record store. Each step shows a form with this object as listener, and commandAction
 * or itemStateChanged reads the result into currentTransaction and opens the next form. A new
 * record goes amount, type, invoice, description, while a stored one goes amount, date, type,
 * status, invoice, description. saveTransaction writes the result and refreshes the ledger set by
 * setListener. setDisplay must run first, because it records the screen that completion and every
 * cancel return to.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

public final class TransactionEditor implements CommandListener, ItemStateListener, AccountActionListener {
	/**
	 * Replaced by a new command each time the description list is built, so commandAction matches
	 * only the instance on the current list.
	 */
	private Command addNewCommand = null;
	private Display display;
	/**
	 * Captured by setDisplay; every cancel and each successful save returns here.
	 */
	private Displayable returnScreen;
	private LedgerCanvas listener;
	private Transaction currentTransaction;
	private AmountCanvas amountForm;
	private TextInputBox invoiceForm;
	private TextInputBox descriptionForm;
	private ChoiceForm typeForm;
	private ChoiceForm descriptionChoiceForm;
	private ChoiceForm statusForm;
	private ConfirmForm deleteDialog;
	private DatePickerForm dateForm;
	
	/**
	 * Adds the transaction's bytes to the given store and returns true only if addRecord
	 * succeeded. A full store shows the storage alert over the main menu, and any other exception
	 * is caught and gives false.
	 */
	public static boolean insertRecord(RecordStore rs, Transaction trans) {
		byte[] data;
		boolean added = false;
		
		data = trans.toBytes();
		try {
			rs.addRecord(data, 0, data.length);
			added = true;
		}catch(RecordStoreFullException esfe) {
			Alert memoryAlert = new Alert("Storage Error!", "CnB needs more storage! If you have not done so, try \"Merging\" your transactions in one or more"
                +" accounts to free storage.", null, AlertType.ERROR);
			memoryAlert.setTimeout(Alert.FOREVER);
			CnB.display.setCurrent(memoryAlert, CnB.mainList);
		}catch(Exception e) {}
		
		return(added);
	}
	
	public TransactionEditor() {
		listener = null;
		currentTransaction = null;
		amountForm = null;
		invoiceForm = null;
		descriptionForm = null;
		typeForm = null;
		descriptionChoiceForm = null;
		statusForm = null;
		deleteDialog = null;
		dateForm=null;
		display = null;
		returnScreen = null;
	}
	
	/**
	 * Call this while the screen to come back to is showing, since its current displayable becomes
	 * the return screen.
	 */
	public final void setDisplay(Display disp) {
		display = disp;
		returnScreen = display.getCurrent();
	}
	
	public final void setListener(LedgerCanvas list) {
		listener = list;
	}
	
	public final void startAmountEdit(Transaction trans) {
		// This is the working copy for the whole chain, and only saveTransaction writes to the
		// store, so cancelling part way leaves the stored record unchanged.
		currentTransaction = trans;
		amountForm = new AmountCanvas(display, "Enter Amount", currentTransaction.getAmount());
		amountForm.setCommandListener(this);
		amountForm.setReturnScreen(null);
		amountForm.setCallback(this);
		display.setCurrent(amountForm);
	}
	
	private void restoreScreen() {
		display.setCurrent(returnScreen);
	}
	
	public final void amountEntered() {
		currentTransaction.setAmount(amountForm.getAmount());
		//setup description for attributionary type
		if(currentTransaction.getCategory() == -1) {
			currentTransaction.setCategory(-2);
			currentTransaction.setDescriptionId(-2);
		}
		//no type or attributionary type: save and return
		if(currentTransaction.getCategory() == 0 || currentTransaction.getCategory() == -2) {
			if(saveTransaction(currentTransaction))
				display.setCurrent(returnScreen);
		}
		//new transaction type
		else {
			//if it is a new transaction not an update
			if(currentTransaction.getRecordId() == -1000) {
				showTypeChoice();
			}
			//show date picker
			else {
				dateForm = new DatePickerForm(display, "Transaction Date", "Date:");
	            dateForm.setDate(currentTransaction.getDate());
	            dateForm.setCommandListener(this);
	            display.setCurrent(dateForm);
			}
		}
	}
	
	private void showTypeChoice() {
		typeForm = TypeManager.buildTypeForm("Select Type");
		// Preselects the transaction's current type in the list.
		typeForm.setSelection(TypeManager.indexOfRecord(currentTransaction.getCategory()));
		typeForm.setItemStateListener(this);
		typeForm.setCommandListener(this);
		display.setCurrent(typeForm);
	}
	
	private void onTypeChosen() {
		int id = TypeManager.getRecordId(typeForm.getSelection());
		currentTransaction.setCategory(id);
		typeForm = null;
		
		// A new transaction takes its cleared flag from the chosen type's instant setting and
		// skips the status screen. An existing one is asked for its status, with Pending
		// preselected unless it is already cleared.
		if(currentTransaction.getRecordId() == -1000) {
			ItemType type = TypeManager.getTypeRecord(id);
			currentTransaction.setCleared(type.isInstant());
			showInvoiceForm();
			return;
		}
		
		statusForm = new ChoiceForm("Change Status", "Status:");
		statusForm.appendChoice("Cleared", ItemType.instantIcon);
		statusForm.appendChoice("Pending", ItemType.pendingIcon);
		int sel = 1;
		if (currentTransaction.isCleared()) {
			sel = 0;
		}
		statusForm.setSelection(sel);
		statusForm.setItemStateListener(this);
		statusForm.setCommandListener(this);
		display.setCurrent(statusForm);
	}
	
	private void onStatusChosen() {
		boolean cleared = false;
		if(statusForm.getSelection() == 0)
			cleared = true;
		currentTransaction.setCleared(cleared);
		statusForm = null;
		showInvoiceForm();
	}
	
	/**
	 * Both paths end here, and OK on this box leads to the description list in commandAction.
	 */
	private void showInvoiceForm() {
		invoiceForm = new TextInputBox(display, "Invoice Number", null, 24, TextField.ANY);
		invoiceForm.setString(currentTransaction.getInvoice());
		invoiceForm.setCommandListener(this);
		invoiceForm.setReturnScreen(listener);
		display.setCurrent(invoiceForm);
	}
	
	private void onDescriptionChosen() {
		currentTransaction.setDescriptionId(DescriptionManager.getRecordId(descriptionChoiceForm.getSelection()));
		descriptionChoiceForm = null;
		if(saveTransaction(currentTransaction))
			display.setCurrent(returnScreen);
	}
	
	/**
	 * Returns false when the store is full, with the storage alert on screen for the caller to
	 * leave there.
	 */
	public final boolean saveTransaction(Transaction trans) {
		RecordStore rs;
		byte[] data;
		
		rs = AccountManager.getActiveStore();
		data = trans.toBytes();
		try {
			if(trans.getRecordId() == -1000)
				rs.addRecord(data, 0, data.length);
			else
				rs.setRecord(trans.getRecordId(), data, 0, data.length);
			// The ledger refresh runs only after the write succeeded; any exception other than a
			// full store is caught and the method still returns true.
			if(listener != null) listener.refresh();
		}catch(RecordStoreFullException esfe) {
			Alert memoryAlert = new Alert("Storage Error!", "CnB needs more storage! If you have not done so, try \"Merging\" your transactions in one or more"
                +" accounts to free storage.", null, AlertType.ERROR);
			memoryAlert.setTimeout(Alert.FOREVER);
			display.setCurrent(memoryAlert, CnB.mainList);
			return false;
		}catch(Exception e) {}
		return true;
	}
	
	public final void confirmDelete(Transaction trans) {
		currentTransaction = trans;
		deleteDialog = new ConfirmForm(display, "Delete Transaction", "Are you sure you want to delete transaction?\n"+AmountCanvas.formatAmount(currentTransaction.getAmount()));
		// Both OK and cancel return to the screen that is current when this runs.
		deleteDialog.setOkScreen(display.getCurrent());
		deleteDialog.setCancelScreen(display.getCurrent());
		deleteDialog.setCommandListener(this);
		display.setCurrent(deleteDialog);
	}
	
	/**
	 * Changing a selection in a choice list acts like pressing OK on that form. Each handler nulls
	 * its form, so a later check in the same call cannot match the same item again.
	 */
	public final void itemStateChanged(Item item) {
		if(typeForm != null) {
            if(item == typeForm.getChoiceGroup()) {
                onTypeChosen();
            }
        }
		if(descriptionChoiceForm != null) {
            if(item == descriptionChoiceForm.getChoiceGroup()) {
                onDescriptionChosen();
            }
        }
		if(statusForm != null) {
			if(item == statusForm.getChoiceGroup()) {
                onStatusChosen();
            }
		}
	}
	
	/**
	 * Screens are matched by identity with the fields, and forms already nulled no longer match.
	 * The checks are separate ifs, so after one handler opens the next form, the following checks
	 * still compare against the original screen and do not fire.
	 */
	public final void commandAction(Command cmd, Displayable screen) {
		if(screen == amountForm) {
            if(cmd == AmountCanvas.okCommand) {
                amountEntered();
            }
            else {
            	restoreScreen();
            }
        }
		if(screen == typeForm) {
			if(cmd == ChoiceForm.okCommand) {
				onTypeChosen();
			}
			if (cmd == ChoiceForm.cancelCommand) {
				restoreScreen();
			}
		}
		if(screen == descriptionChoiceForm) {
            if(cmd == ChoiceForm.okCommand) {
                onDescriptionChosen();
            }
			if(cmd == ChoiceForm.cancelCommand) {
				restoreScreen();
			}
			if(cmd == addNewCommand) {
				// Here the user types a new description; cancel returns to the description list,
				// while OK stores it and saves the transaction.
				descriptionForm = new TextInputBox(display, "Add Desc", null, 48, TextField.ANY);
				descriptionForm.setCommandListener(this);
				descriptionForm.setReturnScreen(descriptionChoiceForm);
				display.setCurrent(descriptionForm);
			}
        }
		if (screen == statusForm) {
			if(cmd == ChoiceForm.okCommand) {
				onStatusChosen();
			}
			if (cmd == ChoiceForm.cancelCommand) {
				restoreScreen();
			}
		}
		if (screen == invoiceForm)
        {
            if (cmd == TextInputBox.okCommand)
            {
                currentTransaction.setInvoice(invoiceForm.getString());
                addNewCommand = new Command("Add New", Command.OK, 2);
        		// A new list is built each time, preselected on the transaction's description and
        		// carrying the Add New command.
        		descriptionChoiceForm = DescriptionManager.buildDescForm("Select Description");
        		descriptionChoiceForm.setSelection(DescriptionManager.indexOfRecord(currentTransaction.getDescriptionId()));
        		descriptionChoiceForm.addCommand(addNewCommand);
                descriptionChoiceForm.setItemStateListener(this);
                descriptionChoiceForm.setCommandListener(this);
                display.setCurrent(descriptionChoiceForm);
            }
            else {
            	restoreScreen();
            }
        }
		if (screen == dateForm) {
			if(cmd == DatePickerForm.okCommand) {
				// Takes the picked day but keeps the original time of day: an entry at
				// 14:35:10.250 moved to another day is still at 14:35:10.250 there.
				Calendar current = Calendar.getInstance();
				Calendar updated = Calendar.getInstance();
				current.setTime(currentTransaction.getDate());
				updated.setTime(dateForm.getDate());
				updated.set(Calendar.HOUR_OF_DAY, current.get(Calendar.HOUR_OF_DAY));
				updated.set(Calendar.MINUTE, current.get(Calendar.MINUTE));
				updated.set(Calendar.SECOND, current.get(Calendar.SECOND));
				updated.set(Calendar.MILLISECOND, current.get(Calendar.MILLISECOND));
				currentTransaction.setDate(updated.getTime());
				// From here a stored transaction continues through type and status.
				showTypeChoice();
			}
			if(cmd == DatePickerForm.cancelCommand) {
				restoreScreen();
			}
		}
		if(screen == descriptionForm) {
	    	 if(cmd == TextInputBox.okCommand) {
	    		RecordStore rs;
	    		String desc;
	    		int id;
	    		
	    		id = 1;
	    		desc = descriptionForm.getString().trim();
	    		//no item types can be blank
	    		if(desc.length() == 0) {
	    			Alert add = new Alert("Description Alert", "A description can not be blank.", null, AlertType.ERROR);
					add.setTimeout(3000);
					display.setCurrent(add, descriptionForm);
	    		}
	    		else {
		    		try {
		                // Added through the description manager's own open store, so its lists and
		                // lookups see the new record; a second handle would not.
		                rs = DescriptionManager.descStore;
		                byte[] descBytes = desc.getBytes();
		                id = rs.addRecord(descBytes, 0, descBytes.length);
		    		}catch(RecordStoreFullException esfe) {
		    			Alert memoryAlert = new Alert("Storage Error!", "CnB needs more storage! If you have not done so, try \"Merging\" your transactions in one or more"
                        +" accounts to free storage.", null, AlertType.ERROR);
		    			memoryAlert.setTimeout(Alert.FOREVER);
		    			display.setCurrent(memoryAlert, CnB.mainList);
		    		}catch(Exception e) {}
					
					// The new record id from descStore becomes the transaction's description id.
					currentTransaction.setDescriptionId(id);
					if(saveTransaction(currentTransaction))
						display.setCurrent(returnScreen);
					// The text box is dropped whether or not the save succeeded.
					descriptionForm.clearCommands();
					descriptionForm = null;
	    		}
	         }  
	         else {
	        	 descriptionForm.clearCommands();
				 descriptionForm = null;
				 display.setCurrent(descriptionChoiceForm);
	         }
		}
		if (screen == deleteDialog)
        {
            if (cmd == ConfirmForm.okCommand)
            {
                int id;
                RecordStore rs;
                
                // For a stored transaction this is its record id, which is what gets
                // deleted here.
                id = currentTransaction.getRecordId();
                try {
                	rs = AccountManager.getActiveStore();
                	rs.deleteRecord(id);
                }catch(Exception e) {}
                //trigger refresh
                listener.refresh();
                display.setCurrent(deleteDialog.getOkScreen());
                // clearCommands is called on the class, not on the dialog instance, and the dialog
                // is dropped on both paths.
                ConfirmForm.clearCommands();
                deleteDialog = null;
            }
            else 
            {
            	display.setCurrent(deleteDialog.getCancelScreen());
            	ConfirmForm.clearCommands();
            	deleteDialog = null;
            }
        }
	}
}
