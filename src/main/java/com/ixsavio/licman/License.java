package com.ixsavio.licman;

import com.ixsavio.lib.ser.SimpleMapSerializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A licence as delivered by the licence server on activation and stored in the file <code>li</code>:
 * the hardware serial it was issued for, its owner key and the encrypted extension jar.
 * Its bytes are a map written by {@link SimpleMapSerializer}.
 */
public final class License
{
	private static final String SERIAL = "serial";
	private static final String OWNER = "owner";
	private static final String PAYLOAD = "payload";

	private final String serial;
	private final String owner;
	private final byte[] payload;

	private License(final String serial, final String owner, final byte[] payload)
	{
		this.serial = serial;
		this.owner = owner;
		this.payload = payload;
	}

	/**
	 * Reads the answer of the licence server.
	 *
	 * @throws IOException if the bytes are not a licence
	 */
	public static License parse(final byte[] data) throws IOException
	{
		final License license = fromBytes(data);
		if (license == null)
			throw new IOException("Not a licence");
		return license;
	}

	/**
	 * @return the licence, or null if the bytes are not a licence
	 */
	public static License fromBytes(final byte[] data)
	{
		try
		{
			final Map map = SimpleMapSerializer.deserialize(data);
			final Object serial = map.get(SERIAL), owner = map.get(OWNER), payload = map.get(PAYLOAD);
			if ((serial == null || serial instanceof String) && owner instanceof String && payload instanceof byte[])
				return new License((String) serial, (String) owner, (byte[]) payload);
		}
		catch (final Exception e)
		{
			// not a licence
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static byte[] toBytes(final License license) throws IOException
	{
		final Map map = new HashMap();
		map.put(SERIAL, license.serial);
		map.put(OWNER, license.owner);
		map.put(PAYLOAD, license.payload);
		return SimpleMapSerializer.serialize(map, 0);
	}

	public String getSerial()
	{
		return serial;
	}

	public String getOwner()
	{
		return owner;
	}

	public byte[] getPayload()
	{
		return payload;
	}
}
