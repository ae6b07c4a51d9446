import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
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

//=================================================================================
// TypeManager Class - Provides add/edit/delete/read functions to manage the RMS containing
//                     the list of transaction types for use by other classes.
//=================================================================================
public final class TypeManager implements CommandListener
    {
    /**
     * Shared by every instance and by the static list builders and lookups, so it stays null until
     * a constructor has opened it, and every static caller depends on that having happened first.
     */
    private static RecordStore typeStore = null; // Database of recognized types

    private Command mainCommand;
    private Command editCommand;
    private Command addCommand;
    private Command deleteCommand;

    private Display display;
    private Displayable previousDisplayable;

    private List typeList;

    private EntryForm  editForm;
    private EntryForm  addForm;
    private ConfirmForm deleteForm;

    // Filled by the list builders and shared by the other static methods,
    // so both arrays always have matching sizes.
    private static String [] typeNames = null; // cache of type names in display order
    /**
     * Entry i is the RMS record ID of row i in the most recently built list or form; getRecordId
     * and every selected-index lookup in commandAction read it, so it must be rebuilt whenever the
     * store changes.
     */
    private static int     [] recordIds = null; // cache record IDs in display order

    //------------------------------------------------------------------------
    // Constructor - performs essential initialization of the class.
    //------------------------------------------------------------------------
    public TypeManager()
           {
            // Runs before openStore so that display is null during construction;
            // createDefaultRecords shows its store-full alert through CnB's display.
            clearFields(); // initialize the class fields to null
            openStore();
            }

    //------------------------------------------------------------------------
    // close() - Release the references held by the class and close the store.
    //------------------------------------------------------------------------
    public final void close()
           {
            clearFields();
            closeStore();
           }


    /**
     * Drops the screen, command and form references so they can be collected; the static store and
     * cached arrays are left untouched.
     */
    private void clearFields()
        {   // Throw away all local variables so nuthin sticks around.
            mainCommand        = null;
            editCommand        = null;
            addCommand         = null;
            deleteCommand      = null;
            display            = null;
            previousDisplayable= null;
            typeList           = null;
            editForm           = null;
            addForm            = null;
            deleteForm         = null;
        }

    //------------------------------------------------------------------------
    // openStore() - open a record store for reading our types from
    //------------------------------------------------------------------------
    private boolean openStore()
           {
            boolean done = false;
            try
               {
                // Passing false makes a missing store throw RecordStoreNotFoundException rather
                // than create an empty one, which sends a first run into createDefaultRecords.
                typeStore = RecordStore.openRecordStore("TransTypeRS",false);
                done = true;
               }
               catch (RecordStoreNotFoundException ex)
                     {
                      typeStore = null;
                      // The return value reports whether the store was created and seeded, and the
                      // constructor ignores it, so typeStore may stay null after construction.
                      done = createDefaultRecords();	// Didn't exist, creat it.
                     }
               catch (Exception ex)
                     {
                      typeStore = null;
                      // Any other open failure also falls through to re-creation; because the
                      // store name is the same, openRecordStore with true opens whatever is
                      // already there, and the default records are appended to it.
                      done = createDefaultRecords();	// if error, might be corrupt, so try again
                     }
             return done;
           }

    //------------------------------------------------------------------------
    //  closeStore - Close the file containing the transaction types
    //------------------------------------------------------------------------
    private static boolean closeStore()
            {
             boolean done = false;
             try
                {
                 if (typeStore != null)
                     {
                      // The reference is not set to null afterwards, so static lookups made after
                      // close still go through the closed store and end up in their catch paths.
                      typeStore.closeRecordStore();
                      done = true;
                     }
                }
                catch (Exception ex)
                      {//do nothing
                      }
             return done;
            }

    //------------------------------------------------------------------------
    // createDefaultRecords() - Generates the default list of type entries when first run.
    //------------------------------------------------------------------------
    private boolean createDefaultRecords()
            {
             boolean done = false;
             try
                {
                 // Passing true creates the store when it is missing, so every later addRecord
                 // appends to it.
                 typeStore = RecordStore.openRecordStore("TransTypeRS",true);

                 byte[] record = ItemType.serialize("misc", false);
                 typeStore.addRecord(record,0,record.length);
                 record = ItemType.serialize("ATM", true);
                 typeStore.addRecord(record,0,record.length);
                 record = ItemType.serialize("Cash", true);
                 typeStore.addRecord(record,0,record.length);
                 record = ItemType.serialize("Check", false);
                 typeStore.addRecord(record,0,record.length);
                 record = ItemType.serialize("Credit", false);
                 typeStore.addRecord(record,0,record.length);
                 record = ItemType.serialize("DirDepst", true);
                 typeStore.addRecord(record,0,record.length);
                 record = ItemType.serialize("ElecXFer", true);
                 typeStore.addRecord(record,0,record.length);
                 record = ItemType.serialize("Fee", true);
                 typeStore.addRecord(record,0,record.length);

                 // Reached only when all eight records were added; a failure partway through can
                 // leave a partially seeded store on the device.
                 done = true;
                }
                catch (RecordStoreFullException ex)
                      {
                       Alert alert = new Alert("Critical Storage Error!","Unable to create needed data files.\n"
                                               +"Please try to free memory on your device & reinstall CnB.", null, AlertType.ERROR);
                       alert.setTimeout(Alert.FOREVER);
                       // display was cleared in the constructor before openStore ran, so on this
                       // path it is null whenever the store is opened at construction.
                       CnB.display.setCurrent(alert,CnB.mainList);
                       typeStore = null;        // Error creating store for some reason, the assumption is that
                                                // the store didn't exist and if no free records are left, we're punting.
                      }
                catch (Exception ex)
                      {
                       typeStore = null;        // Error creating store for some reason, the assumption is that
                                                // the store didn't exist and if no free records are left, we're punting.
                      }
              return done;
    }

    //------------------------------------------------------------------------
    // buildTypeList(String) - create a single choice list and return it of the
    //             type names in the RMS for presentation to the user.
    //             Title is an argument so this can be used by other Classes
    //             and they can add their own title for context.
    //------------------------------------------------------------------------
    public static List buildTypeList(String title)
               {
                List   opts;
                ItemType  iType;

                opts = new List(title, Choice.IMPLICIT);

                RecordEnumeration iter = null;
                try
                   {
                    // The count is read before the enumeration is built and the loop trusts it, so
                    // the count and the enumeration must describe the same records.
                    int numItems = typeStore.getNumRecords();

                    // With no filter, a comparator and keepUpdated false, the enumeration is a
                    // snapshot ordered by name, and that order becomes the list index to record ID
                    // mapping.
                    iter = typeStore.enumerateRecords(null, new RecordNameComparator(),false );

                    // With an empty store the old caches are kept and no longer match this empty
                    // list; if typeStore is null the exception is swallowed and an empty list is
                    // returned.
                    if (numItems > 0)
                      {
                       recordIds = new int[numItems];
                       typeNames = new String[numItems];
                       Image mark;

                       for (int idx=0; idx < numItems; idx++)
                           {
                            recordIds[idx]= iter.nextRecordId();               // cache to allow retrieval of recordsIndex
                            iType = new ItemType(typeStore.getRecord(recordIds[idx]));
                            typeNames[idx]= new String(iType.getTypeName());   // cache to eliminate need to reread on traversal
                            // Instant types are shown with the instant icon and the others
                            // with the pending icon.
                            if (iType.isInstant())
                               { mark = ItemType.instantIcon; }
                              else
                               { mark = ItemType.pendingIcon; }
                            opts.append(typeNames[idx],mark);                  // non-zero array sizes mean we have items, so build list
                           }
                      }
                   }
                   catch (Exception ex)
                         {
                          // Something went wrong??
                         }
                // On any exception the rows appended so far are returned, and the caches may be
                // only partly filled.
                return opts;
            }

    //------------------------------------------------------------------------
    // buildTypeForm(title) - create a ChoiceForm listing the type names and
    //              return it to the caller.
    //  This method is used by something else to include list of type names
    //  as part of its form, rather than as a separate list.
    //------------------------------------------------------------------------
    public static ChoiceForm buildTypeForm(String title)
               {
                ChoiceForm  opts = new ChoiceForm(title,"Types:");
                ItemType    iType;

                RecordEnumeration iter = null;
                try
                    {
                     int numItems = typeStore.getNumRecords();

                     iter = typeStore.enumerateRecords(null, new RecordNameComparator(),false );

                     if (numItems > 0)
                       {
                        recordIds = new int [numItems] ;
                        typeNames = new String [numItems] ;
                        Image      mark;

                        for (int idx=0; idx < numItems; idx++)
                            {
                             recordIds[idx]= iter.nextRecordId();
                             iType = new ItemType(typeStore.getRecord(recordIds[idx]));
                             typeNames[idx] = new String(iType.getTypeName());
                             if (iType.isInstant())
                                { mark = ItemType.instantIcon; }
                               else
                                { mark = ItemType.pendingIcon; }
                             opts.appendChoice(typeNames[idx],mark);                  // non-zero array sizes mean we have items, so build list
                            }
                       }
                     }
                   catch (Exception ex)
                         {
                         }
                return opts;
               }

    //------------------------------------------------------------------------
    // getTypeName - From a supplied ID, find the name of the corresponding type record.
    //------------------------------------------------------------------------
    public static String getTypeName(int id)
           {
            String name = null;

            // special cases identify a specialized balance record
            // Balance Adjustment used when "merging" or "adjusting" a current balance
            // Beginning Balance used for the first transaction of a new account
            if (id==0) // 0 = beginning balance
               { name = "BEG_BAL"; }
              else
               {
                if (id == -1) // -1= merge
                          { name = "MRG_BAL"; }
                   else
                    if (id == -2) // -2 = adjust
                              { name = "ADJ_BAL"; }
                       else
                        {
                         // When the store is null the result is null, not the "NON-TYPE!" marker,
                         // so callers must handle both.
                         if (typeStore != null)
                            {
                             try
                               {
                                ItemType iType = new ItemType(typeStore.getRecord(id));
                                name = new String(iType.getTypeName());
                               }
                               catch (Exception ex)
                                     {
                                      // A deleted or unreadable record ID yields this marker
                                      // string, so callers never receive an exception.
                                      name = "NON-TYPE!";
                                     }
                            }
                        }
               }
            return name;
           }

    //------------------------------------------------------------------------
    // getTypeRecord - From a supplied ID, return the type record.
    //------------------------------------------------------------------------
    public static ItemType getTypeRecord(int id)
           {
           ItemType returnItem = null;

            // special cases identify a specialized balance record
            // Balance Adjustment used when "merging" or "adjusting" a current balance
            // Beginning Balance used for the first transaction of a new account
            if (id==0) // 0 = beginning balance
               { returnItem = new ItemType("BEG_BAL", true); }
              else
               {
                if (id == -1) // -1= merge
                          { returnItem = new ItemType("MRG_BAL", true); }
                   else
                    if (id == -2) // -2 = adjust
                              { returnItem = new ItemType("ADJ_BAL", true); }
                       else
                        {
                         if (typeStore != null)
                            {
                             try
                               {
                                returnItem = new ItemType(typeStore.getRecord(id));
                               }
                               catch (Exception ex)
                                     {
                                      returnItem = new ItemType("NON-TYPE!", false);
                                     }
                            }
                        }
               }
            return returnItem;
           }

    //----------------------------------------------------------------------------
    // API for other objects to be able to get the id at a particular position in the
    // list of items and for reverse lookups.
    //----------------------------------------------------------------------------
    public static int getRecordId(int index)
                 {
                  return recordIds[index];
                 }

    /**
     * Walks a freshly sorted enumeration, so the index matches a list built from the current
     * store; it returns -1 for a missing ID, an empty store or on error.
     */
    public static int indexOfRecord(int id)
                 {
                  int i = -1;

                  RecordEnumeration iter;
                  try
                     {
                      int numItems = typeStore.getNumRecords();

                      iter = typeStore.enumerateRecords(null, new RecordNameComparator(), false );

                      int tempId = -1;
                      if (numItems > 0)
                          {
                           while (tempId != id && iter.hasNextElement())
                               {
                                tempId= iter.nextRecordId();
                                i++;
                               }
                           // If id is never found, the loop stops at the end without a match.
                           if (tempId != id)
                               i = -1;
                          }
                      }
                      catch (Exception ex)
                      { // Something went wrong??
                      }

                  return i;
                 }

    //------------------------------------------------------------------------
    // createTypeList() - Generate a list of items suitable for presentation to the user.
    //------------------------------------------------------------------------
    private void createTypeList()
             {
              typeList = buildTypeList("CnB:Type Mngr");
              typeList.addCommand(mainCommand);
              typeList.addCommand(editCommand);
              typeList.addCommand(addCommand);
              typeList.addCommand(deleteCommand);
              typeList.setCommandListener(this);
             }

    //------------------------------------------------------------------------
    // start(Display) - show the list of types, remembering the caller's display
    // and current screen so we can return to them.
    //------------------------------------------------------------------------
    public final void start(Display caller)
           {
            // Generate the commands to be shown
            mainCommand = new Command("Main", Command.BACK, 2);
            // Edit, Add and Delete share item priority 1, while Main is BACK at priority 2, so the
            // device places Main apart from the others.
            editCommand = new Command("Edit", Command.ITEM, 1);
            addCommand = new Command("Add", Command.ITEM, 1);
            deleteCommand = new Command("Delete", Command.ITEM, 1);

            display = caller; // remember the caller's display object so we can return to it.
            // Captured before the type list is shown; otherwise returnToPrevious would bring back
            // the type list itself.
            previousDisplayable = caller.getCurrent(); // and what they were displaying so we can return to it.
            createTypeList();
            display.setCurrent(typeList);
            }

    /**
     * Clears display, so any later use of display in this instance throws until start is called
     * again.
     */
    private void returnToPrevious()
        {
         display.setCurrent(previousDisplayable);
         display             = null;
         previousDisplayable = null;
         mainCommand         = null;
         editCommand         = null;
         addCommand          = null;
         deleteCommand       = null;
        } // returnToPrevious

    //------------------------------------------------------------------------
    // Handle an action from the list of items displayed to the user.
    // The only way we get called is if we've specified we include ourselves
    // as the command handler.
    //------------------------------------------------------------------------
    public final void commandAction(Command action,Displayable caller)
           {
            if (caller == editForm)
               {
                if (action == EntryForm.okCommand)
                   {
                    String typeString = editForm.getValue().trim();
                    if (typeString.length() == 0)
                       {  // blank type name, restore the previous one
                           try
                            {
                             // getSelectedIndex is read from typeList, which stays behind the form
                             // and has not been rebuilt, so recordIds still lines up with it.
                             ItemType iType = new ItemType(typeStore.getRecord(recordIds[typeList.getSelectedIndex()]));
                             editForm.setValue(iType.getTypeName());
                            }
                            catch (Exception ex)
                                  {
                                  }
                           Alert alert = new Alert("Type Alert", "A Type name can not be blank.", null, AlertType.ERROR);
                           alert.setTimeout(3000);
                           display.setCurrent(alert,editForm);
                       }
                       else
                           if (typeString.compareTo("misc") == 0)
                              {  //can't rename to a "misc" type"
                               try
                                    {
                                     ItemType iType = new ItemType(typeStore.getRecord(recordIds[typeList.getSelectedIndex()]));
                                     editForm.setValue(iType.getTypeName());
                                    }
                                    catch (Exception ex)
                                          {// no retrieval of previous type name.
                                          }
                               Alert alert = new Alert("Type Alert", "A Type name can not be renamed to 'misc'.", null, AlertType.ERROR);
                               alert.setTimeout(3000);
                               display.setCurrent(alert,editForm);
                              }
                           else
                              {   //valid name
                               // The trimmed name is what gets stored, with the instant flag taken
                               // from the form.
                               byte[] writeItem = ItemType.serialize(typeString,editForm.isInstant());
                               int itemId = recordIds[typeList.getSelectedIndex()];  // On a select, the cached list is correct, so were assured of the right ID
                               try
                                  {
                                   typeStore.setRecord(itemId,writeItem,0,writeItem.length);
                                  }
                                  catch (RecordStoreFullException ex) //If reach this point we're in trouble.
                                        {
                                         Alert alert = new Alert("Storage Error!","CnB needs more storage! "
                                                                 +"If you have not done so, try \"Merging\" your transactions in one "
                                                                 +"or more accounts to free storage.", null, AlertType.ERROR);
                                         alert.setTimeout(Alert.FOREVER);
                                         // This clears display and the commands, so the alert
                                         // goes through CnB's display, back to the caller's
                                         // screen, and nothing below runs.
                                         returnToPrevious();   //COME BACK TO MAIN PAGE IF ERROR
                                         CnB.display.setCurrent(alert);
                                         return;
                                        }
                                  catch (Exception ex2)
                                        {}
                                // clearCommands is called through the class, so the OK and cancel
                                // commands are shared statics in EntryForm and are dropped for
                                // every form.
                                EntryForm.clearCommands();
                                editForm = null;
                                // always jump to top of list by rebuilding it from the store;
                                // this could become slow with a very large type list.
                                createTypeList();
                                display.setCurrent(typeList);
                               }
                   }   // command was OK
                   else
                        {
                         // Cancel returns to the screen recorded with setReturnScreen, which is
                         // typeList.
                         display.setCurrent(editForm.getReturnScreen());
                         EntryForm.clearCommands();
                         editForm = null;
                         }
               }
           if (caller == addForm)
                {
                 if (action == EntryForm.okCommand)
                    {
                      String newString = addForm.getValue().trim();
                       if (newString.length() == 0) // no type name
                          {
                           // The trimmed, possibly empty text is written back so the field shows
                           // what was actually tested.
                           addForm.setValue(newString); // trimmed string so user can see it's blank
                           Alert alert = new Alert("Type Alert", "A Type name can not be blank.", null, AlertType.ERROR);
                           alert.setTimeout(3000);
                           display.setCurrent(alert,addForm);
                          }
                          else
                            if (newString.compareTo("misc") == 0)
                               {  //can't add a "misc" type
                                Alert alert = new Alert("Type Alert", "Can add any type,\nexcept 'misc'.", null, AlertType.ERROR);
                                alert.setTimeout(3000);
                                display.setCurrent(alert,addForm);
                               }
                               else
                                 {   //valid name
                                  byte record[] = ItemType.serialize(newString,addForm.isInstant());
                                  try
                                     {
                                      // A failed add is swallowed; the list below is rebuilt from
                                      // the store, so the missing row is the only sign of the
                                      // failure.
                                      typeStore.addRecord(record, 0, record.length);
                                     }
                                     catch (Exception ex)
                                           {
                                            // item wasn't added
                                           }
                                  EntryForm.clearCommands();
                                  addForm = null;

                                  createTypeList();
                                  display.setCurrent(typeList);
                                 }
                    }
                   else
                    {
                     display.setCurrent(addForm.getReturnScreen());
                     EntryForm.clearCommands();
                     addForm = null;
                    }
                }
           if (caller == deleteForm)
                {
                 if (action == ConfirmForm.okCommand)
                    {
                     // Delete the selected list item
                     int i = recordIds[typeList.getSelectedIndex()];  // this is a cached list, so its correct
                     try
                        {
                         // A failed delete is swallowed; the rebuilt list then still shows the
                         // record.
                         typeStore.deleteRecord(i);
                        }
                        catch (Exception ex)
                              {
                               // item wasn't deleted
                              }
                     ConfirmForm.clearCommands();
                     deleteForm = null;
                     // Recreate list to ensure it's reflective of current state of RMS memory
                     createTypeList();
                     display.setCurrent(typeList);
                    }
                   else
                    {
                      display.setCurrent(deleteForm.getCancelScreen());
                      ConfirmForm.clearCommands();
                      deleteForm = null;
                    }
                }
           // Commands from the type list itself
           if (caller == typeList)
               {  // do something with the current entry
                if (action == List.SELECT_COMMAND || action == editCommand)
                   {
                    // The protected entry is found by record ID 1, the first record seeded, not by
                    // its name; any other record named "misc" could still be edited.
                    if (recordIds[typeList.getSelectedIndex()] == 1)
                        {
                         Alert alert = new Alert("Edit Alert", "Can edit any type,\nexcept 'misc'.", null, AlertType.ALARM);
                         alert.setTimeout(3000);
                         display.setCurrent(alert,typeList);
                        }
                        else
                        {
                         ItemType iType;
                         try
                           {
                            iType = new ItemType(typeStore.getRecord(recordIds[typeList.getSelectedIndex()]));
                           }
                           catch (Exception ex)
                           {
                            // Opens the edit form with the marker name if the record can't be
                            // read; saving would then overwrite that record ID with whatever was
                            // typed.
                            iType = new ItemType("NON-TYPE!",false);
                           }
                        // Input is capped at 8 characters, which matches the longest default names
                        // such as "DirDepst".
                        editForm = new EntryForm(display,"Edit Type","Type:",iType.getTypeName(),8,TextField.ANY);
                        editForm.setInstant(iType.isInstant());
                        editForm.setCommandListener(this);
                        editForm.setReturnScreen(typeList);
                        display.setCurrent(editForm);
                        }
                    }
                   // add a new type
                   if (action == addCommand)
                    {
                     addForm = new EntryForm(display,"Add Type","Type:",null,8,TextField.ANY);
                     addForm.setCommandListener(this);
                     addForm.setReturnScreen(typeList);
                     display.setCurrent(addForm);
                    }
                   // delete the selected type
                   if (action == deleteCommand)
                    {
                       // Record ID 1 is the seeded "misc" type and is never deleted from this
                       // screen.
                       if (recordIds[typeList.getSelectedIndex()] == 1)
                          {
                           Alert alert = new Alert("Delete Alert", "Can delete any type,\nexcept 'misc'.", null, AlertType.ALARM);
                           alert.setTimeout(3000);
                           display.setCurrent(alert,typeList);
                          }
                          else
                           {
                            // The prompt shows the list row text so the user confirms the name
                            // they see.
                            deleteForm = new ConfirmForm(display,"Delete Type", "Are you Sure you want to delete type?\n"+typeList.getString(typeList.getSelectedIndex()));
                            deleteForm.setOkScreen(typeList);
                            deleteForm.setCancelScreen(typeList);
                            deleteForm.setCommandListener(this);
                            display.setCurrent(deleteForm);
                           }
                    }
                   if (action == mainCommand)
                    {  // Goodby cruel world...
                     returnToPrevious();
                    }
               } // if caller is list
            } // commandAction
} // TypeManager
