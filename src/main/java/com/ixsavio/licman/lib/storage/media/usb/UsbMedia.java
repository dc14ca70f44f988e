package com.ixsavio.licman.lib.storage.media.usb;

import com.ixsavio.licman.lib.storage.media.Media;

import java.util.Map;

/**
 * A removable USB medium: its device, where it is reachable, and what describes it to the user.
 */
public abstract class UsbMedia extends Media implements Comparable<UsbMedia>
{
	/** Device node (Linux), e.g. /dev/sdb */
	protected String devicePath;
	/** Where the medium is mounted (Linux) */
	protected String mountPoint;
	/** Root of the medium (Windows drive letter) */
	protected String path;
	protected String model;
	protected String manufacturer;
	/** Size in bytes */
	protected long size;
	/** Raw properties read from the system */
	protected Map properties;

	private String label;
	private boolean readOnly;
	private int partitionIndex;

	protected UsbMedia(final MEDIA_TYPE type)
	{
		super(type);
	}

	public void setProperties(final Map properties)
	{
		this.properties = properties;
	}

	public void setVolumeName(final String volumeName)
	{
		setLabel(volumeName);
	}

	public void setLabel(final String label)
	{
		this.label = label == null ? null : label.trim();
	}

	public String getLabel()
	{
		return label;
	}

	public void setReadOnly()
	{
		readOnly = true;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public void setVendor(final String vendor)
	{
		manufacturer = vendor == null ? null : vendor.trim();
	}

	public void setModel(final String model)
	{
		this.model = model == null ? null : model.trim();
	}

	/**
	 * @param size the size, in 512-byte sectors if <code>inSectors</code>, in bytes otherwise
	 */
	public void setSize(final String size, final boolean inSectors)
	{
		try
		{
			this.size = Long.parseLong(size.trim()) * (inSectors ? 512 : 1);
		}
		catch (final Exception e)
		{
			// size stays unknown
		}
	}

	public void setPartitionIndex(final int partitionIndex)
	{
		this.partitionIndex = partitionIndex;
	}

	/**
	 * @return true if both are partitions of the same disk (same device node without its partition number)
	 */
	public boolean isSameDevice(final UsbMedia other)
	{
		return devicePath != null && other.devicePath != null
			&& diskOf(devicePath).equals(diskOf(other.devicePath));
	}

	private static String diskOf(final String device)
	{
		int end = device.length();
		while (end > 0 && Character.isDigit(device.charAt(end - 1)))
			end--;
		return device.substring(0, end);
	}

	public String getDevicePath()
	{
		return devicePath;
	}

	/**
	 * @return the root of the medium: the drive (Windows) or the mount point (Linux)
	 */
	public String getPath()
	{
		return path != null ? path : mountPoint;
	}

	/**
	 * @return a short name, also the mount directory's: label, else model, else "USB", with the partition number
	 */
	public String getDisplayName()
	{
		String name = label != null && label.length() > 0 ? label : (model != null && model.length() > 0 ? model : "USB");
		return partitionIndex > 0 ? name + "-" + partitionIndex : name;
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder(getDisplayName());
		final String desc = ((manufacturer == null ? "" : manufacturer) + ' ' + (model == null ? "" : model)).trim();
		if (desc.length() > 0)
			sb.append(" (").append(desc).append(')');
		if (size > 0)
			sb.append(' ').append(size >= 1000000000L ? (size / 100000000L) / 10.0 + " GB" : size / 1000000L + " MB");
		return sb.toString();
	}

	@Override
	public int compareTo(final UsbMedia other)
	{
		return toString().compareTo(other.toString());
	}
}
