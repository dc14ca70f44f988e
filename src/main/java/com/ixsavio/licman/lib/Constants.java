package com.ixsavio.licman.lib;

public final class Constants
{
	/**
	 * What identifies a USB licence key: the whole partition data, the serial and the partition, or the serial only.
	 */
	public enum USB_LIC_KEY_LEVEL
	{
		ALL, SERIAL_AND_PARTITION, SERIAL_ONLY
	}

	/**
	 * System property holding the serial of the USB licence key.
	 */
	public static final String SERIAL_PROPERTY = "licman.usb.serial";
}
