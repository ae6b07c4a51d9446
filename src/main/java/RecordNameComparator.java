/*
 * Orders item type records by name for a record enumeration, with any record named "misc" sorted
 * after the rest.
 */
import javax.microedition.rms.RecordComparator;

public final class RecordNameComparator implements RecordComparator {
	public final int compare(byte[] rec1, byte[] rec2) {
		int result = RecordComparator.EQUIVALENT;
		int found = 0;
		
		ItemType item1 = new ItemType(rec1);
		ItemType item2 = new ItemType(rec2);
		String name1 = item1.getTypeName();
		String name2 = item2.getTypeName();
		// This is checked before name2, so two "misc" records give FOLLOWS, not EQUIVALENT; all
		// other names compare by String.compareTo, which is case-sensitive.
		if(name1.compareTo("misc") == 0) {
			result = RecordComparator.FOLLOWS;
		}
		else {
			if(name2.compareTo("misc") == 0) {
				result = RecordComparator.PRECEDES;
			}
			else {
				found = name1.compareTo(name2);
				if (found < 0) {
					result = RecordComparator.PRECEDES;
				}
				if (found == 0) {
					result = RecordComparator.EQUIVALENT;
				}
				if (found > 0) {					
					result = RecordComparator.FOLLOWS;	
				}
			}
		}
		return result;
	}
}
