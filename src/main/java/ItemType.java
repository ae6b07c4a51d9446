/*
 * Holds a named item type with an instant-or-pending flag, plus the two shared icons for those
 * states. A type is turned into bytes by writing a UTF string followed by a boolean. It is read
 * back by the byte-array constructor in the same order, so the two methods must stay in step.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

public final class ItemType
{
	private String typeName;
	private boolean instant;
	public static Image instantIcon = null;
	public static Image pendingIcon = null;
	
	
	/**
	 * The UTF name comes before the boolean, the same order the byte-array constructor reads them
	 * in; an I/O failure is swallowed and whatever was written so far is returned.
	 */
	public static byte[] serialize(String name, boolean instant)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try
		{
			dos.writeUTF(name);
			dos.writeBoolean(instant);
			// Closing flushes the data stream into baos before the bytes are taken.
			dos.close();
		}
		catch(Exception error)
		{
		}
		
		return(baos.toByteArray());
	}

	/**
	 * A failure on the first image leaves both icons null; a failure on the second leaves only
	 * pendingIcon null.
	 */
	public static void loadIcons()
	{
		try
		{
			instantIcon = Image.createImage("/icon_inst.png");
			pendingIcon = Image.createImage("/icon_pend.png");
		}
		catch(Exception error)
		{
		}
	}

	public ItemType(String name, boolean aInstant)
	{
		typeName = name;
		instant = aInstant;
	}

	/**
	 * Reads the layout produced by serialize.
	 */
	public ItemType(byte[] data)
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		
		try
		{
			typeName = dis.readUTF();
			instant = dis.readBoolean();
			dis.close();
		}
		catch(Exception error)
		{
			// Unreadable data yields a placeholder name and a pending type instead of throwing.
			typeName = "NON-TYPE!";
			instant = false;
		}
	}

	public final String getTypeName()
	{
		return typeName;
	}

	public final boolean isInstant()
	{
		return instant;
	}
}
