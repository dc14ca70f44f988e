/*
 * Lazily creates one shared factory. That factory builds one hardware snapshot on the first
 * request and returns the same snapshot on every later call.
 */
package com.ixsavio.licman.lib.win;

import unnamed.ExtensionRecord;
import unnamed.LicenceFactory;

/**
 * Factory caching a single Windows media collector
 */

public final class Win32MediaFactory implements LicenceFactory
{
    private static ExtensionRecord cachedMediaInfo;
    private static LicenceFactory sharedFactory;

    public static LicenceFactory getFactory()
    {
        if (sharedFactory == null)
        {
            sharedFactory = new Win32MediaFactory();
        }

        return sharedFactory;
    }

    /**
     * compName and userName only matter on the first call; later calls return the cached collector
     * unchanged.
     */
    @Override
    public final ExtensionRecord createRecord(String compName, String userName)
    {
        if (cachedMediaInfo == null)
        {
            cachedMediaInfo = new WindowsMediaCollector(compName, userName);
        }

        return cachedMediaInfo;
    }
}
