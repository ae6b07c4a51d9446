import javax.microedition.rms.RecordComparator;

public final class DateComparator implements RecordComparator
{
	public static boolean ascending = true;

	/**
	 * Compares two records. This method should compare the records
	 * given as parameters <code>FirstRecord</code> and
	 * <code>SecondRecord</code>. <code>FirstRecord</code> and
	 * <code>SecondRecord</code> are byte arrays retrieved from two
	 * records or stored as two records in the record store.
	 * The RecordStore will utilize this method to compare two records in the implementation of its enumerator.
	 * 
	 * @param firstRecord the first record
	 * @param secondRecord the second record
	 * @return int indicating ordering between the two records.
	 * Valid return values are EQUIVALENT, PRECEDES, and FOLLOWS
	 */
    public final int compare(byte[] firstRecord, byte[] secondRecord) 
	{
    	Transaction tempRecord1;
    	Transaction tempRecord2;

	    tempRecord1 = new Transaction(firstRecord);
	    tempRecord2 = new Transaction(secondRecord);
	    
	    return(compareByDate(tempRecord1, tempRecord2));
	}
	
	/**
	 * Returns 1 (FOLLOWS) or -1 (PRECEDES) by default. When ascending is true, later dates
	 * precede, so equal or earlier dates follow.
	 */
	public static int compareByDate(Transaction tempRecord1, Transaction tempRecord2)
	{
		int retVal;
		long date1;
		long date2;
		
		if(ascending)
		{
			retVal = RecordComparator.FOLLOWS;
		}
		else
		{
			retVal = RecordComparator.PRECEDES;
		}
		
		date1 = tempRecord1.getDate().getTime();
	    date2 = tempRecord2.getDate().getTime();

	    // Special categories (0, -1, -2) are ordered before the dated records.
	    if(tempRecord1.getCategory() == 0 || tempRecord1.getCategory() == -1 || tempRecord1.getCategory() == -2)
	    {
	    	// When ascending, special categories 0, -1 and -2 are put after dated records;
	    	// otherwise they go before.
	    	retVal = (ascending) ? RecordComparator.FOLLOWS : RecordComparator.PRECEDES;
	    }
	    else if(tempRecord2.getCategory() == 0 || tempRecord2.getCategory() == -1 || tempRecord2.getCategory() == -2)
	    {
	    	retVal = (ascending) ? RecordComparator.PRECEDES : RecordComparator.FOLLOWS;
	    }
	    else
	    {
		    if (date1 == date2)
		    {
		    	retVal = RecordComparator.EQUIVALENT;
		    }
		    if (date1 > date2)
		    {
		    	retVal = (ascending) ? RecordComparator.PRECEDES : RecordComparator.FOLLOWS;
		    }
	    }
	    
	    return(retVal);
	}
}
