/*
 * Starts the licensed processing layer and shows blocking error dialogs. start2 records the main
 * frame, turns on debug and log output, and, when no license id is set and no processor is
 * installed, loads a locally stored extension through tryLoadLicense; activate instead fetches one
 * from the registration server. Both paths end in installProcessor, which initialises
 * ProcessorFacade with the extension's class loader, stores the owner id, hash and serial in
 * Config, and may start a background license check and launch report. Every dialog path ends by
 * exiting the JVM.
 */
package com.ixsavio.chronocomp;

import com.ixsavio.chronocomp.common.ent.EntException;
import com.ixsavio.chronocomp.common.lib.log.LogMessage;
import com.ixsavio.chronocomp.common.processor.ProcessorFacade;
import com.ixsavio.chronocomp.ent.Config;
import com.ixsavio.chronocomp.ui.ChronoCompApp;
import com.ixsavio.licman.ClientLicenseCheckListener;
import com.ixsavio.licman.LicmanException;
import com.ixsavio.lib.ser.SerializationHelper;

import java.awt.SplashScreen;
import java.io.IOException;
import java.math.BigInteger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import unnamed.ExtensionHandle;
import unnamed.ExtensionLoader;
import unnamed.ExtensionRecord;
import unnamed.Messages;
import unnamed.ServiceLocator;

public final class Launcher
{
	/**
	 * Parent for dialogs when callers pass none; it is null until start2 runs, and dialogs then
	 * get an empty title.
	 */
	private static JFrame			mainFrame;

	/**
	 * Opens and closes a GET to the website URL and then to the server URL, with the mode as the
	 * id parameter. Each failure, including a malformed URL, is swallowed, so the second request
	 * still runs and the caller never sees an error.
	 */
	static void reportLaunch(String mode)
	{
		try
		{
			new java.net.URL(Config.websiteUrl + "?id=" + mode).openStream().close();
		}
		catch (final Throwable e)
		{}

		try
		{
			new java.net.URL(Config.serverUrl + "?id=" + mode).openStream().close();
		}
		catch (final Throwable e)
		{}
	}

	public static void start2(final JFrame mainFrame, final String serial_key)
	{
		Launcher.mainFrame = mainFrame;

		LogMessage.setDebugMode(true);
		LogMessage.setLogMode(true);

		// getServerUrl throws NullPointerException when reading the properties failed with an
		// IOException, so start2 stops here before any license loading.
		LogMessage.debug(ServerUrls.getServerUrl());
		LogMessage.log("ChronoComp " + AppVersion.getFullVersion());

		// These two ifs are nested without braces, so loading happens only when both hold; the
		// boolean result of tryLoadLicense is ignored.
		if (Config.licenseId == null)
		if (!ProcessorFacade.isPocessorInstalled())
			tryLoadLicense(serial_key);
	}

	/**
	 * Activates key.
	 *
	 * @return <code>true</code> if key is activated.
	 */
	public static boolean activate(final String keyParam, final String serial_key)
		throws EntException,
			LicmanException
	{
		try
		{
			// The same product code literal appears in tryLoadLicense and installProcessor, so all
			// three must change together.
			final String product = "SCP30W";

			// A null key fails without contacting the server; otherwise surrounding whitespace is
			// trimmed before the key is sent.
			if (keyParam == null)
				return false;

			final String key = keyParam.trim();

			// load license from server
			final ClassLoader jarClassLoader = ExtensionLoader.activate(
				product,
				key,
				ServerUrls.getRegistrationUrl(),
				serial_key);

			if (jarClassLoader == null)
				return false;

			// EntException from here propagates unchanged; only IOException is wrapped below as
			// IO_ERROR.
			installProcessor(key, serial_key, jarClassLoader);

			// processor installed is condition of activation
			return ProcessorFacade.isPocessorInstalled();
		}
		catch (final IOException e)
		{
			throw new EntException(EntException.ERROR.IO_ERROR, e);
		}
	}



	/**
	 * Any Exception yields false, so a missing or unreadable extension leaves the app without a
	 * processor instead of failing startup.
	 */
	private static boolean tryLoadLicense(final String serial_key)
	{
		try
		{
			final String product = "SCP30W";

			// create class loader from jar file with lib
			final ClassLoader jarClassLoader = ExtensionLoader.loadExtension(product, serial_key);

			// read key; it may be missing
			String key = null;

			try
			{
				key = ExtensionLoader.readActivationKey(serial_key);
			}
			catch (IOException e)
			{
				// key stays null, keep loading
			}

			// A null key still installs the processor, but installProcessor then skips the license
			// check thread and launch report.
			installProcessor(key, serial_key, jarClassLoader);

			return ProcessorFacade.isPocessorInstalled();
		}
		catch (final Exception e)
		{
			// Just returns and processor won't be installed.
			return false;
		}
	}


	/**
	 * Does nothing for a null loader. When the record has no handle for the owner id read from the
	 * local files, Config is left untouched.
	 */
	private static void installProcessor(final String key, final String serial_key, final ClassLoader jarClassLoader)
		throws EntException,
			IOException
	{
		if (jarClassLoader != null)
		{
			final String product = "SCP30W";

			// init processor lib
			ProcessorFacade.init(jarClassLoader);

			// get license info
			final ExtensionRecord licenceRecord = SerializationHelper
				.getLicenceFactory()
				.createRecord(
					product,
					key);

			final String keyId = ExtensionLoader.readLicenseOwner(serial_key);
			final ExtensionHandle handle;
			if ((handle = licenceRecord.findHandle(keyId)) != null)
			{
				final String path = handle.getPath();
				boolean valid = handle.verifyKey(keyId);
				try
				{
					// The report needs key, owner id and path; if any is null, only Config is
					// updated below.
					if (key != null && keyId != null && path != null)
					{
						// identifier reported together with the license check
						final String hashLicenseIdPlain = (valid ? 1 : 0) + 124 + keyId + '|' + path + '|' + key;
						// In the line above, the two ints add before string concatenation, so a
						// valid key gives a prefix of 125 and an invalid one 124, as in
						// 125owner|path|key. Here the UTF-8 bytes of that text become a big
						// integer, which the thread sends in base 36.
						final BigInteger bi = new BigInteger(hashLicenseIdPlain.getBytes("UTF-8"));

						final java.lang.Runnable t = new java.lang.Runnable()
						{
							@Override
							public final void run()
							{
								// An exception from the listener check is only printed, so
								// reportLaunch still runs after it.
								final ClientLicenseCheckListener listener = (ClientLicenseCheckListener) ServiceLocator.get(ClientLicenseCheckListener.class);
								try
								{
									listener.check();
								}
								catch (Exception e)
								{
									System.out.println(e);
									e.printStackTrace();
								}
								reportLaunch(bi.toString(36));
							}
						};

						// Running on its own thread means startup does not wait for the check or
						// the two network requests.
						final Thread thread = new Thread(t);
						thread.start();
					}
				}
				catch (final Throwable th)
				{}

				// Set even when verifyKey failed, since valid only changes the reported prefix.
				// Once licenseId is non-null, start2 skips loading. Masking the sign bit keeps the
				// hash in 0..Integer.MAX_VALUE, e.g. a hashCode of -1 becomes 2147483647.
				Config.licenseId = keyId;
				Config.licenseHash = keyId.hashCode() & Integer.MAX_VALUE;
				Config.licenseSerial = ExtensionLoader.readLicenseSerial(serial_key);
			}
		}
	}

	public static void showFatalError(final Throwable e)
	{
		final String errorMsg = Messages.getAppMessage("error.fatal");
		showErrorDialog(mainFrame, e, errorMsg, JOptionPane.ERROR_MESSAGE);
	}

	public static void showError(final JFrame owner, final String msg, final int error)
	{
		showErrorDialog(owner, null, msg, error);
	}

	/**
	 * Closes any splash screen before showing the modal dialog. Once it is dismissed, the JVM
	 * exits with status 1 for every message type, warnings included.
	 */
	private static void showErrorDialog(final JFrame owner, final Throwable e, final String msg, final int error)
	{
		SplashScreen splash = SplashScreen.getSplashScreen();
		if (splash != null)
			splash.close();

		if (e != null)
			LogMessage.error(e);

		final JFrame parent = owner == null ? mainFrame : owner;
		JOptionPane.showMessageDialog(parent, msg, parent == null ? "" : parent.getTitle(), error);
		System.exit(1);
	}

	public static void showWarning(final JFrame owner, final String msg)
	{
		showErrorDialog(owner, null, msg, JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Starts application.
	 *
	 * @param args
	 *            Application arguments.
	 */
	public static void main(String args[])
	{
		// Only delegates to ChronoCompApp.main.
		ChronoCompApp.main(args);
	}
}
