package com.ixsavio.chronocomp;

import java.util.PropertyResourceBundle;

public class ServerUrls {
	
	private static String serverUrl;

    /**
     * An IOException while reading leaves serverUrl null. A missing server.url key throws
     * MissingResourceException.
     */
    static 
    {
        try {
            final PropertyResourceBundle props = new PropertyResourceBundle(ServerUrls.class.getResourceAsStream("/config-core.properties"));
        	serverUrl = props.getString("server.url");
        } 
        catch (java.io.IOException e) {
            // serverUrl stays null; getServerUrl() reports it
        }
    }

	/**
	 * Get the global main Server URL for web services and other stuff.
	 * 
	 * @return Server url string.
	 */
	public static String getServerUrl()
	{
		// Throwing here keeps the derived URLs from silently becoming "null/registration" or
		// "null/check".
		if (serverUrl == null)
			throw new NullPointerException("serverURL is null !");
		
		return serverUrl;
	}
	
	/**
	 * Gets the url for the registration web service.
	 * 
	 * @return The url.
	 */
	public static String getRegistrationUrl()
	{
		return getServerUrl() + "/registration";
	}

	/**
	 * Gets the url for the check web service.
	 * 
	 * @return The url.
	 */
	public static String getCheckUrl()
	{
		return getServerUrl() + "/check";
	}
}
