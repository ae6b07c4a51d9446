/**
 * A node holding one Transaction, with previous, next and child links and a mark flag that can
 * only be set. Links change only through the setters, so callers must keep prev and next
 * consistent on both sides. unlink drops the links and the record but leaves the mark as it is.
 */
public final class RecordNode
{
	private RecordNode prev;
	private RecordNode next;
	private RecordNode child;
	private Transaction record;
	private boolean marked;
	
	public RecordNode(Transaction data)
	{
		record = data;
		marked = false;
	}

	public final void unlink()
	{
		prev = null;
		next = null;
		child = null;
		record = null;
	}

	public final Transaction getRecord()
	{
		return record;
	}

	public final void mark()
	{
		marked = true;
	}

	public final boolean isMarked()
	{
		return marked;
	}

	public final RecordNode getPrev()
	{
		return prev;
	}

	public final RecordNode getNext()
	{
		return next;
	}

	public final RecordNode getChild()
	{
		return child;
	}

	public final void setPrev(RecordNode newNode)
	{
		prev = newNode;
	}

	public final void setNext(RecordNode newNode)
	{
		next = newNode;
	}

	public final void setChild(RecordNode newNode)
	{
		child = newNode;
	}
}
