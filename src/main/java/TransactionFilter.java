import java.util.Calendar;
import java.util.Date;

import javax.microedition.rms.RecordFilter;

public final class TransactionFilter implements RecordFilter
{
	private int type;
	private int value;
	private Date fromDate;
	private Date toDate;
	
	public TransactionFilter(int toMatch, int val)
	{
		type = toMatch;
		value = val;
	}

	/**
	 * The date-range filter is inclusive at both ends.
	 */
	public TransactionFilter(Date match1, Date match2)
	{
		Calendar tempCal;
		
		type = 6;
		fromDate = match1;
		toDate = match2;

		// Round up end date so all on the day will be matched.
		tempCal = Calendar.getInstance();
		tempCal.setTime(toDate);
		// Moves toDate to the last millisecond of its day, so a transaction made at any time on
		// that day still matches.
		tempCal.set(Calendar.HOUR_OF_DAY, 23);
		tempCal.set(Calendar.MINUTE, 59);
		tempCal.set(Calendar.SECOND, 59);
		tempCal.set(Calendar.MILLISECOND, 999);
		toDate = tempCal.getTime();
	}

	public final boolean matches(byte[] candidate)
	{
		boolean match = false;
		Transaction tempRec;
		
		tempRec = new Transaction(candidate);
		// Types: 0 cleared flag, 2 sign of amount, 3 non-empty invoice, 4 category equal to value, 5
		// description id equal to value, 6 date range. Any other type matches nothing.
		switch(type)
		{
			case 0:
				// For types 0 and 2, a value of 1 or more selects cleared records or non-negative
				// amounts. Any smaller value selects the opposite.
				if(value >= 1)
				{
					match = tempRec.isCleared();
				}
				else
				{
					match = !tempRec.isCleared();
				}
				break;
			case 2:
				if(value >= 1)
				{
					if(tempRec.getAmount() < 0)
					{
						match = false;
					}
					else
					{
						match = true;
					}
				}
				else
				{
					if(tempRec.getAmount() < 0)
					{
						match = true;
					}
					else
					{
						match = false;
					}
				}
				break;
			case 3:
				if(tempRec.getInvoice().length() > 0)
				{
					match = true;
				}
				break;
			case 4:
				if(tempRec.getCategory() == value)
				{
					match = true;
				}
				break;
			case 5:
				if(tempRec.getDescriptionId() == value)
				{
					match = true;
				}
				break;
			case 6:
				if(tempRec.getDate().getTime() >= fromDate.getTime() && tempRec.getDate().getTime() <= toDate.getTime())
				{
					match = true;
				}
				break;
		}
		
		return(match);
	}
}
