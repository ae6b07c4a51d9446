import javax.microedition.rms.RecordComparator;

public final class CategoryComparator implements RecordComparator
{
	private static int compareCount;
	
	public CategoryComparator()
	{
		compareCount = 0;
	}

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

    	// Parse both records as transactions.
    	tempRecord1 = new Transaction(firstRecord);
    	tempRecord2 = new Transaction(secondRecord);
    	
    	return(compareRecords(tempRecord1, tempRecord2));
	}

    /**
     * Records in the special categories 0, -1 and -2 come first. If both are special, the first
     * always precedes. Otherwise, type names that compare less keep the PRECEDES default.
     */
    public static int compareRecords(Transaction tempRecord1, Transaction tempRecord2)
	{
    	int retVal = RecordComparator.PRECEDES;
    	String string1;
    	String string2;
    	int cat1, cat2;
    	
		// This static count is shared by all instances and reset by each new comparator.
		compareCount += 1;
		cat1 = tempRecord1.getCategory();
		cat2 = tempRecord2.getCategory();
		string1 = TypeManager.getTypeName(cat1);
		string2 = TypeManager.getTypeName(cat2);
		
		// Special categories (0, -1, -2) sort first.
		if(cat1 == 0 || cat1 == -1 || cat1 == -2)
		{
			retVal = RecordComparator.PRECEDES;
		}
		else if(cat2 == 0 || cat2 == -1 || cat2 == -2)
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
