import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

/**
 * One account transaction, stored as a record. toBytes and the byte[] constructor must keep the
 * same field order: amount, date in millis, name, category, priority, active. total is never
 * stored and always starts at -1000.
 */
final class Transaction {
    private int amount;
    private Date date;
    private String name;
    private int category;
    private int priority;
    private boolean active;
    private int total;
    
    public Transaction(){
        reset();
    }
    
    /**
     * Used for an account's opening balance.
     */
    public Transaction(int amount, int category, int priority) {
        this.amount = amount;
        //Date taken from device
        this.date = new Date();
        this.name = "";
        this.category = category;
        this.priority = priority;
        this.active = true;
        this.total = -1000;
    }
    
    /**
     * If the record is short or cannot be read, every field falls back to the reset() defaults
     * instead of being left half read.
     */
    public Transaction(byte record[]) {
        //create a stream from record then read the transaction
        ByteArrayInputStream bais = new ByteArrayInputStream(record);
        DataInputStream data = new DataInputStream(bais);
        total = -1000;
        try {
            //Read transaction fields
            amount = data.readInt();
            date = new Date(data.readLong());
            name = data.readUTF();
            category = data.readInt();
            priority = data.readInt();
            active = data.readBoolean();
            data.close();
        } catch (Exception e) {
            reset();
        }
    }

    /**
     * The defaults differ from the three-argument constructor: category and priority are 1 and the
     * date is the current time.
     */
    private void reset() {
        amount = 0;
        //Date taken from device
        date = new Date();
        name = "";
        category = 1;
        priority = 1;
        active = true;
        total = -1000;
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

    public final String getName() {
        return name;
    }
    
    public final boolean isActive() {
        return active;
    }
    
    public final int getPriority() {
        return priority;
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
            data.writeUTF(name);
            data.writeInt(category);
            data.writeInt(priority);
            data.writeBoolean(active);
            data.close();
        } catch (Exception e) {}
        return baos.toByteArray();
    }
    
    public final int getTotal() {
        return total;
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

    public final void setName(String name) {
        this.name = name;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }
    
    public final void setTotal(int total) {
        this.total = total;
    }
}
