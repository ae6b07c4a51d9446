import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

public final class ItemType
{
	private String typeName;
	private boolean active;
	public static Image installedIcon = null;
	public static Image pendingIcon = null;
	
	
	/**
	 * The byte layout is a UTF name followed by a boolean. The byte-array constructor reads back
	 * in this same order.
	 */
	public static byte[] serialize(String name, boolean active)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try
		{
			dos.writeUTF(name);
			dos.writeBoolean(active);
			dos.close();
		}
		catch(Exception error)
		{
		}
		
		return(baos.toByteArray());
	}

	/**
	 * If either image fails to load, the icons that were not set stay null.
	 */
	public static void loadIcons()
	{
		try
		{
			installedIcon = Image.createImage("/icon_inst.png");
			pendingIcon = Image.createImage("/icon_pend.png");
		}
		catch(Exception error)
		{
		}
	}

	public ItemType(String name, boolean aActive)
	{
		typeName = name;
		active = aActive;
	}

	public ItemType(byte[] data)
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		
		try
		{
			typeName = dis.readUTF();
			active = dis.readBoolean();
			dis.close();
		}
		catch(Exception error)
		{
			// Unreadable data yields a placeholder name and an inactive type instead of throwing.
			typeName = "NON-TYPE!";
			active = false;
		}
	}

	public final String getTypeName()
	{
		return typeName;
	}

	public final boolean isActive()
	{
		return active;
	}
}
