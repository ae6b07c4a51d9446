import javax.microedition.rms.RecordComparator;

public final class NameComparator implements RecordComparator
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
    	int retVal = RecordComparator.EQUIVALENT;
    	String string1;
    	String string2;
    	int numVal;
    	
	    // Records are compared as raw bytes decoded with the platform charset.
	    string1 = new String(firstRecord);
	    string2 = new String(secondRecord);

	    // "misc" always sorts last. Two "misc" records compare as following each other.
	    if(string1.compareTo("misc") == 0)
	    {
	    	retVal = RecordComparator.FOLLOWS;
	    }
	    else if(string2.compareTo("misc") == 0)
	    {
		    retVal = RecordComparator.PRECEDES;
	    }
	    else
	    {
	    	numVal = string1.compareTo(string2);
	    	
		    if (numVal < 0)
		    {
		    	retVal = RecordComparator.PRECEDES;
		    }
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
