import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

/**
 * One account transaction, stored as a record. toBytes and the byte[] constructor must keep the
 * same field order: amount, date in millis, invoice, category, descriptionId, cleared. recordId
 * is never stored and always starts at -1000.
 */
final class Transaction {
    private int amount;
    private Date date;
    private String invoice;
    private int category;
    private int descriptionId;
    private boolean cleared;
    private int recordId;
    
    public Transaction(){
        reset();
    }
    
    /**
     * Used for an account's opening balance.
     */
    public Transaction(int amount, int category, int descriptionId) {
        this.amount = amount;
        //Date taken from device
        this.date = new Date();
        this.invoice = "";
        this.category = category;
        this.descriptionId = descriptionId;
        this.cleared = true;
        this.recordId = -1000;
    }
    
    /**
     * If the record is short or cannot be read, every field falls back to the reset() defaults
     * instead of being left half read.
     */
    public Transaction(byte record[]) {
        //create a stream from record then read the transaction
        ByteArrayInputStream bais = new ByteArrayInputStream(record);
        DataInputStream data = new DataInputStream(bais);
        recordId = -1000;
        try {
            //Read transaction fields
            amount = data.readInt();
            date = new Date(data.readLong());
            invoice = data.readUTF();
            category = data.readInt();
            descriptionId = data.readInt();
            cleared = data.readBoolean();
            data.close();
        } catch (Exception e) {
            reset();
        }
    }

    /**
     * The defaults differ from the three-argument constructor: category and descriptionId are 1 and
     * the date is the current time.
     */
    private void reset() {
        amount = 0;
        //Date taken from device
        date = new Date();
        invoice = "";
        category = 1;
        descriptionId = 1;
        cleared = true;
        recordId = -1000;
    }
    
    public final int getCategory() {
        return category;
    }

    public final int getAmount() {
        return amount;
    }

    public final Date getDate() {
        return date;
    }

    public final String getInvoice() {
        return invoice;
    }
    
    public final boolean isCleared() {
        return cleared;
    }
    
    public final int getDescriptionId() {
        return descriptionId;
    }
    
    /**
     * Returns whatever bytes were written before any exception, so a failed write can give a
     * truncated record.
     */
    public final byte[] toBytes(){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(baos);
        try {
            data.writeInt(amount);
            data.writeLong(date.getTime());
            data.writeUTF(invoice);
            data.writeInt(category);
            data.writeInt(descriptionId);
            data.writeBoolean(cleared);
            data.close();
        } catch (Exception e) {}
        return baos.toByteArray();
    }
    
    public final int getRecordId() {
        return recordId;
    }
    
    public final void setCategory(int category) {
        this.category = category;
    }

    public final void setAmount(int amount) {
        this.amount = amount;
    }

    public final void setDate(Date date) {
        this.date = date;
    }

    public final void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public final void setCleared(boolean cleared) {
        this.cleared = cleared;
    }

    public final void setDescriptionId(int descriptionId) {
        this.descriptionId = descriptionId;
    }
    
    public final void setRecordId(int recordId) {
        this.recordId = recordId;
    }
}
