import javax.microedition.rms.RecordComparator;

public final class NameSortComparator implements RecordComparator
{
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

      return(compareByName(tempRecord1, tempRecord2));
	}

    public static int compareByName(Transaction tempRecord1, Transaction tempRecord2)
	{
    	int retVal = RecordComparator.PRECEDES;
    	String string1;
    	String string2;
    	int desc1, desc2;
    	
		desc1 = tempRecord1.getDescriptionId();
		desc2 = tempRecord2.getDescriptionId();
		string1 = DescriptionManager.getDescription(desc1);
		string2 = DescriptionManager.getDescription(desc2);

		// Special values (0, -1, -2) sort first.
		if(desc1 == 0 || desc1 == -1 || desc1 == -2)
		{
			retVal = RecordComparator.PRECEDES;
		}
		else if(desc2 == 0 || desc2 == -1 || desc2 == -2)
		{
			retVal = RecordComparator.FOLLOWS;
		}
		else
		{
			int numVal = string1.compareTo(string2);
			
			if (numVal == 0)
			{
				retVal = RecordComparator.EQUIVALENT;
			}
			if (numVal > 0)
			{
				retVal = RecordComparator.FOLLOWS;
			}
		}
		
		return(retVal);
	}
}
