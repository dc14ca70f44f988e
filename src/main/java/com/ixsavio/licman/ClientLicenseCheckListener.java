package com.ixsavio.licman;

/**
 * Checks the installed licence with the licence server. The implementation is found through
 * the SPI resource <code>META-APP/spi/com.ixsavio.licman.ClientLicenseCheckListener</code>.
 */
public interface ClientLicenseCheckListener
{
	void check() throws Exception;
}
