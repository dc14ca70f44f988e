package com.ixsavio.licman.lib.storage.media.usb;

import com.ixsavio.lib.util.GeneralException;

/**
 * Error while accessing a USB medium.
 */
@SuppressWarnings("serial")
public class UsbMediaException extends GeneralException
{
	public enum ERROR
	{
		MOUNT("error.media.mount");

		private final String i18nkey;

		private ERROR(final String i18nkey)
		{
			this.i18nkey = i18nkey;
		}

		/**
		 * @return the key of the message in the <code>app</code> bundle
		 */
		@Override
		public final String toString()
		{
			return this.i18nkey;
		}
	}

	private final ERROR error;

	public UsbMediaException(final ERROR error, final String message, final String details)
	{
		super(message, details);
		this.error = error;
	}

	public ERROR getError()
	{
		return error;
	}
}
