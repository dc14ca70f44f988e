package com.ixsavio.licman;

/**
 * Error of the licence manager: activation, licence download or licence loading.
 */
@SuppressWarnings("serial")
public class LicmanException extends Exception
{
	public static enum ERROR
	{
		EXTENSION_NOT_INSTALLED("licman.error.extension.not.installed"),
		EXTENSION_INSTALL_ERROR("licman.error.extension.install"),
		INVALID_ACTIVATION_KEY("licman.error.activation.key"),
		LICENSE_SERVER_CONNEXION_FAIL("licman.error.server.connexion");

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

	public LicmanException(final ERROR error)
	{
		this(error, null);
	}

	public LicmanException(final ERROR error, final Throwable cause)
	{
		super(error.name(), cause);
		this.error = error;
	}

	public ERROR getError()
	{
		return this.error;
	}
}
