import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

//=========================================================================
// DescriptionManager Class - Provides add, edit, delete and reading
// functions to manage the RMS containing the list of transaction descriptions
//=========================================================================
public final class DescriptionManager implements CommandListener
    {
    /**
     * Shared by all instances, by the static builders and lookups and by TransactionEditor's Add
     * New; it stays null until a constructor opens it.
     */
    static RecordStore descStore = null; // Database of previously added descriptions

    private Command mainCommand;
    private Command editCommand;
    private Command addCommand;
    private Command deleteCommand;

    private Display display;
    private Displayable previousDisplayable;

    private List   descList;

    private TextInputBox  editForm;
    private TextInputBox  addForm;
    private ConfirmForm deleteForm;

    // Filled by the list builders and shared by the other static methods,
    // so both arrays always have matching sizes.
    private static String [] descNames = null; // cache of potential descriptions in display order
    /**
     * Entry i is the RMS record ID of row i in the most recently built list or form; the edit and
     * delete handlers index it by the selected row.
     */
    private static int     [] recordIds = null; // cache record IDs in display order

    //------------------------------------------------------------------------
    // Constructor - performs essential initialization of the class.
    //------------------------------------------------------------------------
    public DescriptionManager()
          {
           // Runs before openStore, so display is null if createDefaultRecords hits its store-full
           // alert; that alert goes through CnB's display.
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


    //------------------------------------------------------------------------
    // Help functions to manage adding/removing references for garbage collection.
    //------------------------------------------------------------------------
    private void clearFields()
            {   // Throw away all local variables so nuthin sticks around.
             mainCommand         = null;
             editCommand         = null;
             addCommand          = null;
             deleteCommand       = null;
             display             = null;
             previousDisplayable = null;
             descList            = null;
             editForm            = null;
             addForm             = null;
             deleteForm          = null;
            }

    //------------------------------------------------------------------------
    // openStore() - open a record store for reading our descriptions from
    //------------------------------------------------------------------------
    private boolean openStore()
            {
             // Every open failure, not only a missing store, leads to seeding; on an existing
             // store this would append a second set of defaults.
             boolean done = false;
             try
              {
               // Passing false throws on a first run, which is what triggers creation of the
               // default descriptions.
               descStore = RecordStore.openRecordStore("TransDescRS",false);
               done = true;
              }
              catch (Exception ex)
                    {
                     descStore = null;
                     done = createDefaultRecords();	// In this case, when first run, it will always go this route.
                    }
             return done;
            }

    //------------------------------------------------------------------------
    //  closeStore - Close the file containing the transaction descriptions
    //------------------------------------------------------------------------
    private static boolean closeStore()
            {
             boolean done = false;
             try
                {
                 if (descStore != null)
                    {
                     descStore.closeRecordStore();
                     done = true;
                    }
                }
                catch (Exception ex)
                      {
                      }
             return done;
            }

    //------------------------------------------------------------------------
    //  createDefaultRecords - Generate a group of starter transaction descriptions when
    //  the user runs the app for the first time.
    //------------------------------------------------------------------------
    private boolean createDefaultRecords()
             {
              boolean done = false;
              try
                 {
                  descStore = RecordStore.openRecordStore("TransDescRS",true);

                  // "misc" is stored as the first record, so record ID 1 always identifies it
                  String temp = "misc";
                  // The byte count comes from the character count; this holds only while getBytes
                  // produces one byte per character, as it does for these ASCII defaults under the
                  // usual encodings.
                  descStore.addRecord(temp.getBytes(),0,temp.length());
                  temp = "auto";
                  descStore.addRecord(temp.getBytes(),0,temp.length());
                  temp = "bank fee";
                  descStore.addRecord(temp.getBytes(),0,temp.length());
                  temp = "credit card";
                  descStore.addRecord(temp.getBytes(),0,temp.length());
                  temp = "entertainment";
                  descStore.addRecord(temp.getBytes(),0,temp.length());
                  temp = "gift";
                  descStore.addRecord(temp.getBytes(),0,temp.length());
                  temp = "groceries";
                  descStore.addRecord(temp.getBytes(),0,temp.length());
                  temp = "paycheck";
                  descStore.addRecord(temp.getBytes(),0,temp.length());
                  temp = "sport event";
                  descStore.addRecord(temp.getBytes(),0,temp.length());
                  temp = "utilities";
                  descStore.addRecord(temp.getBytes(),0,temp.length());
                  done = true;
                 }
                 catch (RecordStoreFullException ex)
                       {
                        Alert alert = new Alert("Critical Storage Error!", "Unable to create needed data files.\n"
                                                +"Please try to free memory on your device & reinstall CnB.", null, AlertType.ERROR);
                        alert.setTimeout(Alert.FOREVER);
                        // display is still null when this runs during construction.
                        CnB.display.setCurrent(alert,CnB.mainList);
                        descStore = null;        // Error creating store for some reason, the assumption is that
                                                 // the store didn't exist and if no free records are left, we're punting.
                       }
                 catch (Exception ex)
                       {
                        descStore = null;        // Error creating store for some reason, the assumption is that
                                                 // the store didn't exist and if no free records are left, we're punting.
                       }
               return done;
             }

    //------------------------------------------------------------------------
    // buildDescList - Generate the list of descriptions present so the user can
    //              see them, edit them and/or input them.
    //------------------------------------------------------------------------
    public static List buildDescList(String title)
               {
                byte[] record = null;

                List opts = new List(title, Choice.IMPLICIT);
                RecordEnumeration iter = null;
                try
                   {
                    // The loop trusts this count to match the enumeration; with a null store the
                    // exception is swallowed and an empty list is returned.
                    int numItems = descStore.getNumRecords();

                    // Get a list of all the records in our data store
                    iter = descStore.enumerateRecords(null, new NameComparator(),false );

                    // With an empty store the previous caches are left as they were and no longer
                    // match the list.
                    if (numItems > 0)
                       {
                        recordIds = new int [numItems] ;
                        descNames = new String [numItems] ;

                        for (int idx=0; idx < numItems; idx++)
                            {
                             recordIds[idx]= iter.nextRecordId();
                             record        = descStore.getRecord(recordIds[idx]);
                             // The String(byte[]) constructor decodes with the platform default
                             // encoding, the same one getBytes used when the text was saved.
                             StringBuffer temp1 = new StringBuffer(new String(record));  // use a string buffer to do editing if nec
                             // Shortens only text over 16 characters, to 13 characters plus "..."
                             // (16 in all); a 20-character description shows its first 13
                             // characters followed by "...".
                             if (temp1.length() > 16)
                                {
                                 temp1.setLength(13);
                                 temp1.append("...");
                                }
                             descNames[idx]= new String(temp1);
                             // Rows get no icon, unlike the type list.
                             opts.append(descNames[idx],null);  // non-zero array sizes mean we have items, so build list.
                            }                                   // use Exception to handle if not.
                       }
                   }
                   catch (Exception ex)
                         {
                          // Something went wrong??
                         }
                return opts;
               }

    //------------------------------------------------------------------------
    // buildDescForm - Generate a form with the list of descriptions from which
    //              the user can select.
    //------------------------------------------------------------------------
    public static ChoiceForm buildDescForm(String title)
               {
                byte[] record = null;
                ChoiceForm opts = new ChoiceForm(title,"Description:");
                RecordEnumeration iter = null;
                try
                  {
                   int numItems = descStore.getNumRecords();

                   // Get a list of all the records in our data store
                   iter = descStore.enumerateRecords(null, new NameComparator(),false );

                   if (numItems > 0)
                     {
                      recordIds = new int [numItems] ;
                      descNames = new String [numItems] ;

                      for (int idx=0; idx < numItems; idx++)
                          {
                           recordIds[idx]= iter.nextRecordId();
                           record        = descStore.getRecord(recordIds[idx]);
                           StringBuffer temp1 = new StringBuffer(new String(record));
                           if (temp1.length() > 16)    // truncate long descriptions for display
                              {
                               temp1.setLength(13);
                               temp1.append("...");     // characters for the truncated display
                              }
                           descNames[idx]= new String(temp1);
                           opts.appendChoice(descNames[idx],null);
                          }
                     }
                   }
                   catch (Exception ex)
                         {
                          // something went wrong?
                         }
                return opts;
               }

    //------------------------------------------------------------------------
    // getDescription - From a supplied ID, find the name of the corresponding description record
    //------------------------------------------------------------------------
    public static String getDescription(int id)
           {
            String name = null;
            // here 'id' is the RecordStore's recordId which relates to list
            // index by means of recordIds array.  array provided for quickly showing a list
            // and so can convert from index to recordId, and sorting is by the array not by
            // recordIds values.
            // however, for looking up a description we need to be able to look for
            // actual recordId value, so skip the recordIds array lookup in this case

            // 'id' values 0, -1 and -2 identify a specialized balance record.
            if (id==0) // 0 = this is for beginning balance, no transactions yet
               {
                name = "Beginning Balance";
               }
               else
                  {
                     if (id == -1) // serves as a code for merging
                        {
                         name = "Merged Balance";
                        }
                     else
                        if (id == -2) // serves as a code for adjusting
                           {
                            name = "Adjusted Balance";
                           }
                        else
                            {
                            // A null store gives null rather than the marker string, so callers
                            // must expect both.
                            if (descStore != null)      // descStore was open the first time we got here, so presume it's
                               {                        // still open.  If its not, the try should fail
                                try
                                  {
                                   name = new String(descStore.getRecord(id));
                                  }
                                  catch (Exception ex)
                                        {
                                         // Returned for deleted or unreadable IDs, so callers
                                         // never receive an exception.
                                         name = "NON-DESCRIPTION!";
                                        }
                                }

                            }
                     }
            return name;
           }

    //----------------------------------------------------------------------------
    // API for other objects to be able to get the id at a particular position in the
    // RecordIds array so when they pass in an index they get back the "real" recordStore ID
    //----------------------------------------------------------------------------
    public static int getRecordId(int selItem)
                     {
                      return recordIds[selItem];
                     }

    /**
     * Uses a fresh sorted enumeration; it returns -1 for an absent id, an empty store or when the
     * enumeration fails.
     */
    public static int indexOfRecord(int id)
                     {
                      int i = -1;

                      RecordEnumeration iter;
                      try
                         {
                          int numItems = descStore.getNumRecords();

                          iter = descStore.enumerateRecords(null, new NameComparator(), false );

                          int tempId = -1;
                          if (numItems > 0)
                              {
                               while (tempId != id && iter.hasNextElement())
                                   {
                                    tempId= iter.nextRecordId();
                                    i++;
                                   }
                               // An absent id runs the loop to the end without a match.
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
    // createDescList() - Generate a list of items suitable for presentation to the user.
    //------------------------------------------------------------------------
    private void createDescList()
            {
             // Rebuilt after every change so that recordIds lines up with the rows again.
             descList = buildDescList("CnB:Desc Mngr");

             descList.addCommand(mainCommand);
             descList.addCommand(editCommand);
             descList.addCommand(addCommand);
             descList.addCommand(deleteCommand);

             descList.setCommandListener(this);
            }

    //------------------------------------------------------------------------
    // start(Display) - show the list of descriptions, remembering the caller's
    // display and current screen so we can return to them.
    //------------------------------------------------------------------------
    public final void start(Display caller)
           {
            // Generate the commands to be shown
            mainCommand    = new Command("Main", Command.BACK, 2);
            editCommand    = new Command("Edit", Command.ITEM, 1);
            addCommand     = new Command("Add",  Command.ITEM, 1);
            deleteCommand  = new Command("Delete", Command.ITEM, 1);

            // Now generate the list of items that'll be presented.
            createDescList();

            display = caller;         // remember the caller's display object so we can return to it.
            // Captured before the description list is shown, so returning brings back the caller's
            // own screen.
            previousDisplayable = caller.getCurrent(); // and what they were displaying so we can return to it.

            display.setCurrent(descList);

            }

    //------------------------------------------------------------------------
    // Use this to return to the caller's screen and free up objects no
    // longer needed.
    //------------------------------------------------------------------------
    private void returnToPrevious()
          {
           // Return from whence we came.
           display.setCurrent(previousDisplayable);

           // Get rid of everything we built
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
                 if (action == TextInputBox.okCommand)
                    {
                     String newString = editForm.getString().trim();
                     if (newString.length() == 0) //Empty Description Entered
                        {
                            try
                             {
                              // descList has not been rebuilt while the edit form was open, so its
                              // selected index still lines up with recordIds.
                              byte[] record = descStore.getRecord(recordIds[descList.getSelectedIndex()]);
                              editForm.setString(new String(record));
                             }
                             catch (Exception ex)
                                   {// do nothing, non-retrieval of previous description
                                   }
                            Alert alert = new Alert("Description Alert", "A description can not be blank.", null, AlertType.ERROR);
                            alert.setTimeout(3000);
                            display.setCurrent(alert,editForm);
                        }
                        else
                            if (newString.compareTo("misc") == 0)
                               {  //can't rename to a "misc" description"
                                try
                                     {
                                      byte[] record = descStore.getRecord(recordIds[descList.getSelectedIndex()]);
                                      editForm.setString(new String(record));
                                     }
                                     catch (Exception ex)
                                           {// no retrieval of previous description
                                           }
                                Alert alert = new Alert("Description Alert", "A description can not be renamed to 'misc'.", null, AlertType.ERROR);
                                alert.setTimeout(3000);
                                display.setCurrent(alert,editForm);
                               }
                            else
                               {
                                // Read before the save, while descList and recordIds still line
                                // up.
                                int itemId = recordIds[descList.getSelectedIndex()]; // On a select, the cached list is correct, so were assured of the right ID
                                try
                                    {
                                     // using trimmed version so user doesn't have to retrim them ever again.
                                     byte[] bytes = newString.getBytes();
                                     // Stores the full trimmed text; truncation happens only in
                                     // the list display.
                                     descStore.setRecord(itemId,bytes,0,bytes.length);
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
                                           returnToPrevious(); //COME BACK TO MAIN PAGE IF ERROR
                                           CnB.display.setCurrent(alert);
                                           return;
                                          }
                                    catch (Exception ex)
                                          {
                                           // Item wasn't saved, so just return to item view
                                          }
                                // Called on the instance, unlike the static
                                // EntryForm.clearCommands in the type manager.
                                editForm.clearCommands();
                                editForm = null;
                                createDescList();
                                display.setCurrent(descList);
                               }
                    }
                   else
                      {
                       display.setCurrent(editForm.getReturnScreen());
                       editForm.clearCommands();
                       editForm = null; }
                }

            if (caller == addForm)
                {
                 if (action == TextInputBox.okCommand)
                    {
                      String newString = addForm.getString().trim();
                      if (newString.length() == 0) // no description
                         {   //Empty description Entered
                          // Writes the trimmed text back so the field matches what was checked.
                          addForm.setString(newString); // trimmed string so user can see it's blank
                          Alert alert = new Alert("Description Alert", "A description can not be blank.", null, AlertType.ERROR);
                          alert.setTimeout(3000);
                          display.setCurrent(alert,addForm);
                        }
                        else
                           if (newString.compareTo("misc") == 0)
                              {  //can't add a "misc" description
                               Alert alert = new Alert("Description Alert", "Can add any description,\nexcept 'misc'.", null, AlertType.ERROR);
                               alert.setTimeout(3000);
                               display.setCurrent(alert,addForm);
                              }
                           else
                              {
                               try
                                   {
                                    // using trimmed version so user doesn't have to retrim them ever again.
                                    byte[] bytes = newString.getBytes();
                                    descStore.addRecord(bytes,0,bytes.length);
                                   }
                                   catch (RecordStoreFullException ex) //If reach this point we're in trouble.
                                         {
                                          Alert alert = new Alert("Storage Error!","CnB needs more storage! "
                                                                  +"If you have not done so, try \"Merging\" your transactions in one "
                                                                  +"or more accounts to free storage.", null, AlertType.ERROR);
                                          alert.setTimeout(Alert.FOREVER);
                                          // The same return as in the edit branch.
                                          returnToPrevious(); //COME BACK TO MAIN PAGE IF ERROR
                                          CnB.display.setCurrent(alert);
                                          return;
                                         }
                                   catch (Exception ex)
                                         {
                                          // Item wasn't saved, so just return to item view
                                         }
                               addForm.clearCommands();
                               addForm = null;
                               createDescList();
                               display.setCurrent(descList);
                              }
                    }
                 else
                   {
                    display.setCurrent(addForm.getReturnScreen());
                    addForm.clearCommands();
                    addForm = null;
                   }
                }

            if (caller == deleteForm)
                {
                 if (action == ConfirmForm.okCommand)
                    {
                     // Delete the selected list item
                     int i = recordIds[descList.getSelectedIndex()];  // this is a cached list, so its correct
                     try
                        {
                         // A failed delete is swallowed; the rebuilt list still shows the record.
                         descStore.deleteRecord(i);
                        }
                        catch (Exception ex)
                              {// item wasn't deleted, so just return to entry form
                              }
                     // Recreate list to ensure it's reflective of current state of RMS memory
                     ConfirmForm.clearCommands();
                     deleteForm = null;
                     createDescList();
                     display.setCurrent(descList); // Return to our list view
                    }
                   else
                    {// return to whence we came without deleting
                     display.setCurrent(deleteForm.getCancelScreen());
                     ConfirmForm.clearCommands();
                     deleteForm = null;
                    }
                }

            // Commands from the description list itself
            if (caller == descList)
                {  // do something with the current entry
                 if (action == List.SELECT_COMMAND || action == editCommand)
                    {
                     // Record ID 1 is the first seeded description, "misc"; the protection goes by
                     // ID, not by name.
                     if (recordIds[descList.getSelectedIndex()] == 1)
                          {
                           Alert alert = new Alert("Edit Alert", "Can edit any description,\nexcept 'misc'.", null, AlertType.ALARM);
                           alert.setTimeout(3000);
                           display.setCurrent(alert,descList);
                          }
                          else
                            {
                             try
                               {
                                byte record[] = descStore.getRecord(recordIds[descList.getSelectedIndex()]);
                                // The form is sized for 48 characters; if the read fails, editForm
                                // is not created and the next line works on the previous value of
                                // editForm, which is null after a save or cancel.
                                editForm = new TextInputBox(display,"Edit Desc",new String(record), 48, TextField.ANY);
                               }
                               catch (Exception ex)
                                     {
                                     }
                            editForm.setCommandListener(this);
                            editForm.setReturnScreen(descList);
                            display.setCurrent(editForm);
                            }
                    }
                   // add a new description
                   if (action == addCommand)
                    {
                     // A null initial text opens an empty box for a new description.
                     addForm = new TextInputBox(display,"Add Desc", null, 48, TextField.ANY);
                     addForm.setCommandListener(this);
                     addForm.setReturnScreen(descList);
                     display.setCurrent(addForm);
                    }

                   // delete the selected description
                   if (action == deleteCommand)
                    {
                       // Deleting record ID 1 is refused here, so the seeded "misc" entry always
                       // stays.
                       if (recordIds[descList.getSelectedIndex()] == 1)
                          {
                           Alert alert = new Alert("Delete Alert", "Can delete any description,\nexcept 'misc'.", null, AlertType.ALARM);
                           alert.setTimeout(3000);
                           display.setCurrent(alert,descList);
                          }
                          else
                            {
                             // The prompt shows the row text, which may be the shortened form
                             // ending in "...".
                             deleteForm = new ConfirmForm(display,"Delete Desc","Are you Sure you want\nto delete description?\n"+descList.getString(descList.getSelectedIndex()));
                             deleteForm.setOkScreen(descList);
                             deleteForm.setCancelScreen(descList);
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
} // DescriptionManager
