/*
 * Describes a Windows USB drive from a drive letter and a map of disk-drive properties, filling in
 * serial, model, manufacturer, volume name and size. When the serial is absent, it is derived from
 * the PNP device ID and written back into the given map. Size comes from the drive's filesystem
 * info, with the disk Size property as the fallback.
 */
package com.ixsavio.licman.lib.win;

import com.ixsavio.licman.lib.Constants;
import com.ixsavio.licman.lib.storage.media.Media;
import com.ixsavio.licman.lib.storage.media.usb.UsbMedia;

import java.util.List;
import java.util.Map;

/**
 * Windows specific USB dongle support
 */
public final class Win32UsbDrive extends UsbMedia
{
    private String driveLetter;

    /**
     * The private constructor runs first, so an invalid drive letter throws before any properties
     * are read.
     */
    Win32UsbDrive(String driveLetter, Map info)
    {
        this(driveLetter);
        super.setProperties(info);
        String serial = null;

        if ((serial = ((String) info.get(Win32Utils.WIN32_DISK_DRIVE.SerialNumber))) == null)
        {
            // PNPDeviceID
            String pnpDeviceId = null;
            // Only USB interfaces, or IDs starting with USBSTOR, are parsed. The serial is the
            // second-to-last "&" token after its last backslash, e.g.
            // "USBSTOR\DISK&VEN_X&PROD_Y&REV_1\ABC123&0" gives "ABC123".
            if ((pnpDeviceId = ((String) info.get(Win32Utils.WIN32_DISK_DRIVE.PNPDeviceID))) != null && ("USB".equals(info.get(Win32Utils.WIN32_DISK_DRIVE.InterfaceType)) || pnpDeviceId.startsWith("USBSTOR")))
            {
                String tokens[] = pnpDeviceId.split("&");
                int l = tokens.length;

                if (l >= 2)
                {
                    serial = tokens[l - 2];
                    //remove prefix
                    int idx = serial.lastIndexOf('\\');
                    // idx > 0 keeps the token whole when it has no backslash or the backslash is
                    // its first character.
                    if (idx > 0)
                        serial = serial.substring(idx + 1);

                    info.put(Win32Utils.WIN32_DISK_DRIVE.SerialNumber, serial);
                }
            }
        }

        String model = (String) properties.get(Win32Utils.WIN32_DISK_DRIVE.Model);

        if (model == null)
            model = (String) properties.get(Win32Utils.WIN32_DISK_DRIVE.Caption);

        if (model == null)
        {
            model = "";
        }
        else
        {
            String extraToken;
            // Strips a leading "General " and a trailing " USB Device", so "General UDisk USB
            // Device" becomes "UDisk".
            if (model.startsWith(extraToken = "General "))
            {
                model = model.substring(extraToken.length());
            }

            if (model.endsWith(extraToken = " USB Device"))
            {
                model = model.substring(0, model.length() - extraToken.length());
            }
        }

        this.model = model;

        String manufacturer = (String) properties.get(Win32Utils.WIN32_DISK_DRIVE.Manufacturer);
        // Manufacturer values starting with "(" are ignored, leaving the inherited field as it
        // was.
        if (manufacturer != null && !manufacturer.startsWith("("))
            this.manufacturer = manufacturer;

        Map driveInfo = Win32Utils.getDriveInfo(driveLetter);

        String volumeName = null;

        volumeName = (String) driveInfo.get(Win32Utils.FILESYSTEMOBJECT_DRIVE.VolumeName);

        super.setVolumeName(volumeName);
        try
        {
            // A missing or non-numeric TotalSize throws and falls back to the disk Size property;
            // if both fail, size keeps its prior value.
            size = Long.parseLong((String) driveInfo.get(Win32Utils.FILESYSTEMOBJECT_DRIVE.TotalSize));
        }
        catch (Exception e)
        {
            try
            {
                size = Long.parseLong((String) properties.get(Win32Utils.WIN32_DISK_DRIVE.Size));
            }
            catch (Exception e1)
            {
            }
        }
    }

    private Win32UsbDrive(String driveLetter)
    {
        super(Media.MEDIA_TYPE.REMOVABLE);

        if (driveLetter != null) driveLetter = driveLetter.trim();

        // Accepts only two characters with a colon second, after trimming, e.g. " E: " becomes
        // "E:". Null or any other form throws IllegalArgumentException.
        if (driveLetter != null && driveLetter.length() == 2 && driveLetter.charAt(1) == ':')
        {
            this.path = driveLetter;
            this.driveLetter = driveLetter;
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Enumeration is delegated entirely to Win32Utils for the given key level.
     */
    public static List listDrives(Constants.USB_LIC_KEY_LEVEL licKeyLevel)
    {
        final List drives = Win32Utils.getUsbDevices(licKeyLevel);

        return drives;
    }

    @Override
    public String toString()
    {
        return driveLetter + " " + super.toString();
    }
}
