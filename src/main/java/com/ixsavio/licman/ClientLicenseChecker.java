package com.ixsavio.licman;

import com.ixsavio.chronocomp.ServerUrls;
import com.ixsavio.chronocomp.ui.ChronoCompApp;

import unnamed.Activator;
import unnamed.Log;

/**
 * Checks the installed licence against the check service of the licence server.
 * Registered in <code>META-APP/spi/com.ixsavio.licman.ClientLicenseCheckListener</code>.
 */
public final class ClientLicenseChecker extends Activator implements ClientLicenseCheckListener
{
	@Override
	public void check() throws LicmanException
	{
		activate("SCP30W", ChronoCompApp.getCacheDir(), ServerUrls.getCheckUrl());
	}

	@Override
	protected void handleStatus(final byte status)
	{
		Log.logInfo("licence status " + status, ClientLicenseChecker.class);
	}
}
