/*
 * Runs the external ldir executable to read or write license data for a numbered partition, or
 * reads the serial from a system property for the serial-only levels. The executable path is built
 * once from the inherited base directory. A static check logs a missing executable but does not
 * stop the class from loading.
 */
package com.ixsavio.licman.lib.win;

import com.ixsavio.lib.ser.SerializationHelper;
import com.ixsavio.lib.util.GeneralException;
import com.ixsavio.licman.lib.Constants;

import java.io.File;

import unnamed.ExtensionLoader;
import unnamed.Log;

/**
 * Utility class running the external ldir tool to read and write license data on a disk partition.
 */
public class LdirTool extends ExtensionLoader
{
    private static final String ldirPath = baseDirectory + "ldir.exe";

    /**
     * Throwable is caught, so a failure while checking the file is logged and the class still
     * loads.
     */
    static
    {
        try
        {
            if (!new File(ldirPath).exists())
            {
                Log.logError("ldir not found", LdirTool.class);
            }
        }
        catch (Throwable t1)
        {
            Log.logError("ldir not found" + "\n" + t1, LdirTool.class);
        }
    }

    /**
     * For ALL, returns the tool's output for the partition path with one trailing newline removed.
     * For the two serial levels, returns the system property value. Any other level yields null.
     */
    public static String readLicenseKey(int partition, Constants.USB_LIC_KEY_LEVEL level) throws GeneralException
    {
        String result = null;

        switch (level)
        {
            case ALL:
                String partitionPath = getPartitionPath(partition);
                if ((result = SerializationHelper.runCommand(ldirPath + " -READ -s" + partitionPath + ' ' + ".desktop")).endsWith("\n"))
                    result = result.substring(0, result.length() - 1);

                break;
            case SERIAL_AND_PARTITION:
            case SERIAL_ONLY:
                // The value comes from the serial system property
                result = System.getProperty(Constants.SERIAL_PROPERTY);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Returns true whenever no GeneralException is thrown, including for levels such as
     * SERIAL_ONLY that run no command at all.
     */
    public static boolean writeLicenseKey(int partition, Constants.USB_LIC_KEY_LEVEL level)
    {
        String partitionPath = getPartitionPath(partition);

        try
        {
            switch (level)
            {
                case ALL:
                    SerializationHelper.runCommand(ldirPath + " -s" + partitionPath + ' ' + ".desktop");
                    break;
                case SERIAL_AND_PARTITION:
                    SerializationHelper.runCommand(ldirPath + " -s" + partitionPath + " .");
                    break;
                default:
                    break;
            }

            return true;
        }
        catch (GeneralException e)
        {
            return false;
        }
    }

    /**
     * Maps a zero-based partition number to a device name by letter, e.g. 0 gives "/dev/hda5" and
     * 2 gives "/dev/hdc5".
     */
    private static String getPartitionPath(int partition)
    {
        return "/dev/hd" + (char) ('a' + partition) + '5';
    }
}
