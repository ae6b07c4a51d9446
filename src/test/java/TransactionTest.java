/*
 * Checks Transaction serialization: every field set before toBytes must come back when the bytes
 * are read. A record shorter than a full one is read as a default transaction.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

/** Transaction records: the bytes the stores keep. */
public class TransactionTest {
	@Test
	public void bytesRoundTripEveryStoredField() {
		Transaction paid = new Transaction();
		paid.setAmount(-4250);
		paid.setDate(new Date(1200000000000L));
		paid.setInvoice("1001");
		paid.setCategory(4);
		paid.setDescriptionId(7);
		paid.setCleared(false);
		// The record id is not part of the bytes: it is set to 12 here, but the rebuilt object
		// reports -1000.
		paid.setRecordId(12);
		Transaction read = new Transaction(paid.toBytes());
		assertEquals(-4250, read.getAmount());
		assertEquals(1200000000000L, read.getDate().getTime());
		assertEquals("1001", read.getInvoice());
		assertEquals(4, read.getCategory());
		assertEquals(7, read.getDescriptionId());
		assertFalse(read.isCleared());
		assertEquals(-1000, read.getRecordId());
	}

	@Test
	public void aShortRecordFallsBackToTheDefaults() {
		byte[] whole = new Transaction(500, 3, 3).toBytes();
		// Keeping only 14 bytes makes the read fall back to defaults for every field: amount 0,
		// empty invoice, category 1, description 1, cleared, and a date of about now. Fields
		// present in the cut bytes are not kept either.
		byte[] cut = new byte[14];
		System.arraycopy(whole, 0, cut, 0, cut.length);
		Transaction read = new Transaction(cut);
		assertEquals(0, read.getAmount());
		assertEquals("", read.getInvoice());
		assertEquals(1, read.getCategory());
		assertEquals(1, read.getDescriptionId());
		assertTrue(read.isCleared());
		assertTrue(Math.abs(read.getDate().getTime() - System.currentTimeMillis()) < 60000);
	}
}
