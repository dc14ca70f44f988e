/*
 * Application exception carrying an ERROR code, plus the message and details that GeneralException
 * keeps. The constructors chain down to the three-argument form, which maps a null code to
 * UNDEFINED. The cause-based form instead takes the cause's message and class name as message and
 * details, and prints the cause's stack trace.
 */
package com.ixsavio.chronocomp.common.ent;

import com.ixsavio.lib.util.GeneralException;

@SuppressWarnings("serial")
public class EntException extends GeneralException
{
	/**
	 * Each constant's toString returns its message key rather than its name, e.g. IO_ERROR
	 * converts to error.acq.read.
	 */
	public static enum ERROR
	{
		UNDEFINED("error.unknown"),
		MEDIA_FULL("error.media.full"),
		WRITE_PDF("error.report.save"),
		UPDATE_INVALID("error.update.invalid"),
		UPDATE_OLD_VERSION("error.update.old"),
		UPDATE_JAR_NOT_FOUND("error.update.notfound"),
		UPDATE_IO_ERROR("error.update.failed"),
		PRIVILEGE_ERROR("error.privilege"),
		LINE_UNAVAILABLE_ERROR("error.acq.board"),
		IO_ERROR("error.acq.read"),
		FILE_NOT_FOUND_ERROR("error.fileNotFound"),
		AUDIO_FORMAT_ERROR("error.unknownAudioFormat"),
		AUDIO_FILE_ERROR("error.unsupportedAudioFileFormat"),
		INSTALL_ERROR("error.fatal"),
		WEB_SERVICE_CONNECT_FAIL("error.ws.connect"),
		WEB_SERVICE_DATA_ERROR("error.ws.data"),
		OS_NOT_SUPPORTED("error.os.notsupported"),
		KEY_NO_ACTIVATED("error.key.not.activated"),
		DEMO_NOT_AVAILABLE("error.demo.not.available"),
		LICMAN_ERROR("licman.error");

		private String	i18nkey;

		private ERROR(final String i18nkey)
		{
			this.i18nkey = i18nkey;
		}

		@Override
		public final String toString()
		{
			return this.i18nkey;
		}
	}

	private ERROR	error	= ERROR.UNDEFINED;

	public ERROR getError()
	{
		return this.error;
	}

	public EntException(final String details)
	{
		this(ERROR.UNDEFINED, details);
	}

	public EntException(final ERROR error)
	{
		// Both message and details become the key, e.g. error.fatal for INSTALL_ERROR.
		this(error, error.toString());
	}

	public EntException(final ERROR error, final String details)
	{
		this(error, details, details);
	}

	public EntException(final String message, final String details)
	{
		this(ERROR.UNDEFINED, message, details);
	}

	public EntException(final ERROR error, final String message, final String details)
	{
		super(message, details);

		this.error = (error != null ? error : ERROR.UNDEFINED);
	}

	public EntException(final ERROR error, final Throwable cause)
	{
		// cause must be non-null, since its message and class are read at once.
		super(cause.getMessage(), cause.getClass().getName());

		this.error = (error != null ? error : ERROR.UNDEFINED);

		cause.printStackTrace();
	}
}
