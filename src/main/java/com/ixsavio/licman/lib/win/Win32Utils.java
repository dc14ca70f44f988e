/*
 * Collects Windows hardware, operating system, drive, printer and network details by generating
 * VBScript text, running it through cscript and parsing what it prints. Every query goes through
 * runVbScript, which writes the script to a file and returns the trimmed standard output, or an
 * empty string when anything fails. The WMI queries echo one label-and-value line per enum
 * constant and a "->" line after each instance. parseWmiOutput splits that output into one map per
 * instance, keyed by the enum constants it finds through the shared valuesByType table.
 * Removable-drive discovery joins disk-drive records with drive letters taken from the
 * logical-disk-to-partition association.
 */
package com.ixsavio.licman.lib.win;

import com.ixsavio.lib.util.GeneralException;
import com.ixsavio.licman.lib.Constants;
import com.ixsavio.licman.lib.storage.media.WmiProperty;
import com.ixsavio.licman.lib.storage.media.usb.UsbMedia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.Log;

/**
 * All members are static, and the only state is the valuesByType table, which is filled once when
 * the class loads.
 */
public class Win32Utils {

    /**
     * Each enum lists property names of one WMI class. The query builders use a constant's name
     * both as the echoed label and as the property read from objItem. A constant must therefore be
     * spelled exactly as the property, or under On Error Resume Next its Echo line fails and is
     * silently skipped.
     */
    public enum WIN32_PNP_ENTITY implements WmiProperty {
        Availability,
        Caption,
        ClassGuid,
        ConfigManagerErrorCode,
        ConfigManagerUserConfig,
        CreationClassName,
        Description,
        DeviceID,
        ErrorCleared,
        ErrorDescription,
        InstallDate,
        LastErrorCode,
        Manufacturer,
        Name,
        PNPDeviceID,
        PowerManagementSupported,
        Service,
        Status,
        StatusInfo,
        SystemCreationClassName,
        SystemName
    }

    public enum WIN32_PHYSICAL_MEDIA implements WmiProperty {
        Caption,
        Description,
        InstallDate,
        Name,
        Status,
        CreationClassName,
        Manufacturer,
        Model,
        SKU,
        SerialNumber,
        Tag,
        Version,
        PartNumber,
        OtherIdentifyingInfo,
        PoweredOn,
        Removable,
        Replaceable,
        HotSwappable,
        Capacity,
        MediaType,
        MediaDescription,
        WriteProtectOn,
        CleanerMedia
    }

    public enum WIN32_BASE_BOARD implements WmiProperty {
        Caption,
        CreationClassName,
        Depth,
        Description,
        Height,
        HostingBoard,
        HotSwappable,
        InstallDate,
        Manufacturer,
        Model,
        Name,
        OtherIdentifyingInfo,
        PartNumber,
        PoweredOn,
        Product,
        Removable,
        Replaceable,
        RequirementsDescription,
        RequiresDaughterBoard,
        SerialNumber,
        SKU,
        SlotLayout,
        SpecialRequirements,
        Status,
        Tag,
        Version,
        Weight,
        Width
    }

    public enum WIN32_ON_BOARD_DEVICE implements WmiProperty {
        Caption,
        CreationClassName,
        Description,
        DeviceType,
        Enabled,
        HotSwappable,
        InstallDate,
        Manufacturer,
        Model,
        Name,
        OtherIdentifyingInfo,
        PartNumber,
        PoweredOn,
        Removable,
        Replaceable,
        SerialNumber,
        SKU,
        Status,
        Tag,
        Version
    }

    /**
     * Read by getDiskDriveInfo. findRemovableDrives relies on the Index and MediaType values of
     * these records.
     */
    public enum WIN32_DISK_DRIVE implements WmiProperty {
        Availability,
        BytesPerSector,
        Caption,
        CompressionMethod,
        ConfigManagerErrorCode,
        ConfigManagerUserConfig,
        CreationClassName,
        DefaultBlockSize,
        Description,
        DeviceID,
        ErrorCleared,
        ErrorDescription,
        ErrorMethodology,
        FirmwareRevision,
        Index,
        InstallDate,
        InterfaceType,
        LastErrorCode,
        Manufacturer,
        MaxBlockSize,
        MaxMediaSize,
        MediaLoaded,
        MediaType,
        MinBlockSize,
        Model,
        Name,
        NeedsCleaning,
        NumberOfMediaSupported,
        Partitions,
        PNPDeviceID,
        PowerManagementSupported,
        SCSIBus,
        SCSILogicalUnit,
        SCSIPort,
        SCSITargetId,
        SectorsPerTrack,
        SerialNumber,
        Signature,
        Size,
        Status,
        StatusInfo,
        SystemCreationClassName,
        SystemName,
        TotalCylinders,
        TotalHeads,
        TotalSectors,
        TotalTracks,
        TracksPerCylinder
    }

    /**
     * Read by getOperatingSystemInfo. Constant order only sets the order of the echoed lines, not
     * the content of the resulting map.
     */
    public enum WIN32_OPERATING_SYSTEM implements WmiProperty {
        BootDevice,
        BuildNumber,
        BuildType,
        Caption,
        CodeSet,
        CountryCode,
        CreationClassName,
        CSCreationClassName,
        CSDVersion, // service pack
        CSName,
        CurrentTimeZone,
        DataExecutionPrevention_Available,
        DataExecutionPrevention_32BitApplications,
        DataExecutionPrevention_Drivers,
        DataExecutionPrevention_SupportPolicy,
        Debug,
        Description,
        Distributed,
        EncryptionLevel,
        ForegroundApplicationBoost,
        FreePhysicalMemory,
        FreeSpaceInPagingFiles,
        FreeVirtualMemory,
        InstallDate,
        LargeSystemCache,
        LastBootUpTime,
        LocalDateTime,
        Locale,
        Manufacturer,
        MaxNumberOfProcesses,
        MaxProcessMemorySize,
        Name,
        NumberOfLicensedUsers,
        NumberOfProcesses,
        NumberOfUsers,
        OperatingSystemSKU,
        Organization,
        OSArchitecture,
        OSLanguage,
        OSProductSuite,
        OSType,
        OtherTypeDescription,
        PAEEnabled,
        PlusProductID,
        PlusVersionNumber,
        Primary,
        ProductType,
        RegisteredUser,
        SerialNumber,
        ServicePackMajorVersion,
        ServicePackMinorVersion,
        SizeStoredInPagingFiles,
        Status,
        SuiteMask,
        SystemDevice,
        SystemDirectory,
        SystemDrive,
        TotalSwapSpaceSize,
        TotalVirtualMemorySize,
        TotalVisibleMemorySize,
        Version,
        WindowsDirectory
    }

    public enum WIN32_BIOS implements WmiProperty {
        BuildNumber,
        Caption,
        CodeSet,
        CurrentLanguage,
        Description,
        IdentificationCode,
        InstallableLanguages,
        InstallDate,
        LanguageEdition,
        Manufacturer,
        Name,
        OtherTargetOS,
        PrimaryBIOS,
        ReleaseDate,
        SerialNumber,
        SMBIOSBIOSVersion,
        SMBIOSMajorVersion,
        SMBIOSMinorVersion,
        SMBIOSPresent,
        SoftwareElementID,
        SoftwareElementState,
        Status,
        TargetOperatingSystem,
        Version
    }

    public enum WIN32_DISK_PARTITION implements WmiProperty {
        Access,
        Availability,
        BlockSize,
        Bootable,
        BootPartition,
        Caption,
        ConfigManagerErrorCode,
        ConfigManagerUserConfig,
        CreationClassName,
        Description,
        DeviceID,
        DiskIndex,
        ErrorCleared,
        ErrorDescription,
        ErrorMethodology,
        HiddenSectors,
        Index,
        InstallDate,
        LastErrorCode,
        Name,
        NumberOfBlocks,
        PNPDeviceID,
        PowerManagementSupported,
        PrimaryPartition,
        Purpose,
        RewritePartition,
        Size,
        StartingOffset,
        Status,
        StatusInfo,
        SystemCreationClassName,
        SystemName,
        Type
    }

    public enum WIN32_LOGICAL_DISK implements WmiProperty {
        Access,
        Availability,
        BlockSize,
        Caption,
        Compressed,
        ConfigManagerErrorCode,
        ConfigManagerUserConfig,
        CreationClassName,
        Description,
        DeviceID,
        DriveType,
        ErrorCleared,
        ErrorDescription,
        ErrorMethodology,
        FileSystem,
        FreeSpace,
        InstallDate,
        LastErrorCode,
        MaximumComponentLength,
        MediaType,
        Name,
        NumberOfBlocks,
        PNPDeviceID,
        PowerManagementSupported,
        ProviderName,
        Purpose,
        QuotasDisabled,
        QuotasIncomplete,
        QuotasRebuilding,
        Size,
        Status,
        StatusInfo,
        SupportsDiskQuotas,
        SupportsFileBasedCompression,
        SystemCreationClassName,
        SystemName,
        VolumeDirty,
        VolumeName,
        VolumeSerialNumber
    }

    public enum WIN32_LOGICAL_DISK_TO_PARTITION implements WmiProperty {
        Antecedent,
        Dependent,
        EndingAddress,
        StartingAddress
    }

    /**
     * Property names of a Scripting.FileSystemObject Drive, read by getDriveInfo rather than
     * through WMI.
     */
    public enum FILESYSTEMOBJECT_DRIVE implements WmiProperty {
        AvailableSpace,
        DriveLetter,
        DriveType,
        FileSystem,
        FreeSpace,
        IsReady,
        Path,
        RootFolder,
        SerialNumber,
        ShareName,
        TotalSize,
        VolumeName
    }

    /**
     * Maps each enum class to its values() array so findProperty can turn an echoed label back
     * into a constant. A new enum must be registered in the static block below, or findProperty
     * returns null and parseWmiOutput drops every line for it.
     */
    private static Map valuesByType = new HashMap();

    static {
        valuesByType.put(WIN32_BASE_BOARD.class, WIN32_BASE_BOARD.values());
        valuesByType.put(WIN32_BIOS.class, WIN32_BIOS.values());
        valuesByType.put(WIN32_DISK_DRIVE.class, WIN32_DISK_DRIVE.values());
        valuesByType.put(WIN32_DISK_PARTITION.class, WIN32_DISK_PARTITION.values());
        valuesByType.put(WIN32_LOGICAL_DISK.class, WIN32_LOGICAL_DISK.values());
        valuesByType.put(WIN32_LOGICAL_DISK_TO_PARTITION.class, WIN32_LOGICAL_DISK_TO_PARTITION.values());
        valuesByType.put(WIN32_ON_BOARD_DEVICE.class, WIN32_ON_BOARD_DEVICE.values());
        valuesByType.put(WIN32_OPERATING_SYSTEM.class, WIN32_OPERATING_SYSTEM.values());
        valuesByType.put(WIN32_PHYSICAL_MEDIA.class, WIN32_PHYSICAL_MEDIA.values());
        valuesByType.put(WIN32_PNP_ENTITY.class, WIN32_PNP_ENTITY.values());
        valuesByType.put(FILESYSTEMOBJECT_DRIVE.class, FILESYSTEMOBJECT_DRIVE.values());
    }

    /**
     * Reads the user's default-printer registry value and keeps the text before its first comma,
     * so "Office,winspool,Ne01:" yields "Office". runVbScript returns an empty string on any
     * failure, including an unreadable registry value that ends the script, and that empty result
     * becomes null.
     */
    public static String getDefaultPrinter() {

        String script = "Set oShell = CreateObject(\"WScript.Shell\")\n"
                + "strValue = \"HKCU\\Software\\Microsoft\\Windows NT\\CurrentVersion\\Windows\\Device\"\n"
                + "strPrinter = oShell.RegRead(strValue)\n"
                + "strPrinter = Split(strPrinter, \",\")(0)\n"
                + "WScript.Echo strPrinter\n";
        String res = runVbScript(script, null);

        return res.length() == 0 ? null : res;
    }

    /**
     * EnumPrinterConnections returns a flat collection of port and name pairs, so the script steps
     * by two and prints one "Printer Port <port> = <name>" line per pair. Each line is split on
     * '=' and the trimmed second piece is kept, so "Printer Port LPT1: = Office" gives "Office".
     * Lines without '=' are skipped, and an empty output yields an empty list.
     */
    public static List getPrinterConnections() {
        List out = new ArrayList();

        String script = "Option Explicit\n"
                + "Dim objPrinter, oNetwork, iCount\n"
                + "Set oNetwork = WScript.CreateObject(\"WScript.Network\")\n"
                + "Set objPrinter = oNetwork.EnumPrinterConnections\n"
                + "For iCount = 0 to objPrinter.Count - 1 Step 2\n"
                + " WScript.Echo \"Printer Port \" & objPrinter.Item(iCount) & _\n"
                + "    \" = \" & objPrinter.Item(iCount+1)\n"
                + "Next\n"
                + "WScript.Quit\n";
        String res = runVbScript(script, null);

        String[] l = res.split("\n");
        for (int i = 0, len = l.length; i < len; ++i) {
            String[] p = l[i].split("=");
            if (p.length >= 2) {
                out.add(p[1].trim());
            }
        }

        return out;
    }

    /**
     * The script's output is discarded, so a failure to set the printer goes unreported. A null
     * name is concatenated as the text null.
     */
    public static void setDefaultPrinter(String printer) {
        // quotes are doubled so the name stays inside the VBScript string literal
        String s = "Option Explicit\n"
                + "Dim objPrinter\n"
                + "Set objPrinter = CreateObject(\"WScript.Network\")\n"
                + "objPrinter.SetDefaultPrinter \""
                + (printer == null ? null : printer.replace("\"", "\"\""))
                + "\"\n";
        runVbScript(s, null);
    }

    /**
     * Returns a Win32UsbDrive for each disk drive that has a drive letter and whose MediaType
     * starts with "Removable". For each such drive it also writes, then reads back, a license key
     * at that disk's index for the given level. Drives with no letter or no MediaType are skipped.
     */
    private static List findRemovableDrives(boolean drives, Constants.USB_LIC_KEY_LEVEL level) {
        List l = new ArrayList();

        // Both WMI queries run once up front, and the letter lookup below scans dToD linearly for
        // every drive.
        List driveInfo = Win32Utils.getDiskDriveInfo();

        Map dToD = Win32Utils.mapDiskIndexes();
        for (Iterator i = driveInfo.iterator(); i.hasNext();) {
            Map m = (Map) i.next();

            // Index is the same disk number that mapDiskIndexes stores for each letter, which is
            // what lets the two results be joined.
            int index = Integer.parseInt((String) m.get(Win32Utils.WIN32_DISK_DRIVE.Index));
            String d = null;

            // get the drive letter of this drive
            for (Iterator j = dToD.keySet().iterator(); j.hasNext();) {
                String dn = (String) j.next();
                Integer in = (Integer) dToD.get(dn);
                // The first matching letter wins, so for a disk with several letters the choice
                // follows HashMap iteration order.
                if (in.intValue() == index) {
                    d = dn;
                    break;
                }
            }

            if (d == null) {
                continue;
            }

            String mt;
            boolean c;
            // c is assigned inside the second condition. The null branch continues first, so c is
            // always set when it is used below.
            if ((mt = (String) m.get(Win32Utils.WIN32_DISK_DRIVE.MediaType)) == null) {
                continue;
            } else if (c = mt.startsWith("Removable")) {
            } else if (mt.startsWith("Fixed")) {
            }

            Win32UsbDrive usb = null;
            if (c) {
                usb = new Win32UsbDrive(d, m);

                // The write is attempted before the read. A GeneralException from the read is
                // logged on its own, and a RuntimeException from either call is caught by the
                // outer handler. In every case the drive is still added to the result.
                try {
                    com.ixsavio.licman.lib.win.LdirTool.writeLicenseKey(index, level);
                    try {
                        com.ixsavio.licman.lib.win.LdirTool.readLicenseKey(index, level);
                    } catch (GeneralException ge) {
                        Log.logInfo(ge, Win32Utils.class);
                    }
                } catch (RuntimeException ge) {
                    Log.logInfo(ge, Win32Utils.class);
                }
            }

            if (usb != null) {
                l.add(usb);
            }

        }

        return l;

    }

    /**
     * Copies the drives into a UsbMedia array and back into a new list. toArray with a UsbMedia[]
     * requires every element to be a UsbMedia.
     */
    public static List getUsbDevices(Constants.USB_LIC_KEY_LEVEL level) {
        List l = Win32Utils.findRemovableDrives(false, level);

        List out = new ArrayList();
        out.addAll(Arrays.asList((UsbMedia[]) l.toArray(new UsbMedia[0])));

        return out;
    }

    // sends the volume-down and volume-up keys, optionally followed by volume-mute
    public static void sendShellKeys(boolean includeTab) {

        String vb
                = "set objShell = createobject(\"Wscript.Shell\")\n"
                + "objShell.SendKeys(chr(&hAE))\n"
                + "objShell.SendKeys(chr(&hAF))\n";

        if (includeTab) {
            vb += "objShell.SendKeys(chr(&hAD))\n";

        }

        String tmpDir = System.getProperty("java.io.tmpdir");
        if (tmpDir == null) {
            tmpDir = "." + File.separator;
        }
        // The file name is the hex hash of the script text in the temp directory, so each of the
        // two script variants reuses one fixed file. The current directory is used when
        // java.io.tmpdir is unset.
        Win32Utils.runVbScript(vb, tmpDir + "." + Integer.toHexString(vb.hashCode()) + ".vbs");
    }

    /**
     * The script skips an adapter whose MAC already appears in the collected string, joins the
     * rest with commas and strips the leading comma. Java then splits on commas. An empty output,
     * which also covers any script failure, gives an empty array rather than an array holding one
     * empty string.
     */
    public static String[] getMacAddresses() {
        String s = "intCount = 0"
                + "\nstrMAC   = \"\""
                + "\n' We're interested in MAC addresses of physical adapters only"
                + "\nstrQuery = \"SELECT * FROM Win32_NetworkAdapter WHERE NetConnectionID > ''\""
                + "\nSet objWMIService = GetObject( \"winmgmts://./root/CIMV2\" )"
                + "\nSet colItems = objWMIService.ExecQuery( strQuery, \"WQL\", 48 )"
                + "\nFor Each objItem In colItems"
                + "\n If InStr( strMAC, objItem.MACAddress ) = 0 Then"
                + "\n  strMAC   = strMAC & \",\" & objItem.MACAddress"
                + "\n  intCount = intCount + 1"
                + "\n End If"
                + "\nNext"
                + "\n' Remove leading comma"
                + "\nIf intCount > 0 Then strMAC = Mid( strMAC, 2 )"
                + "\nWScript.Echo strMAC\n";

        String r = runVbScript(s, null);
        return r.length() > 0 ? r.split(",") : new String[0];
    }

    /**
     * Returns one map per Win32_OperatingSystem instance, keyed by WIN32_OPERATING_SYSTEM
     * constants with string values. A Null property prints a label followed by "=" and nothing
     * else, which split leaves as a single piece, so that key is absent from the map. An
     * unreadable property is skipped by On Error Resume Next and is absent too.
     */
    public static List getOperatingSystemInfo() {

        StringBuilder sb = new StringBuilder();

        sb.append("On Error Resume Next\n");
        sb.append("Set objWMIService = GetObject(\"winmgmts:\\\\.\\root\\cimv2\")\n");
        sb.append("Set colItems = objWMIService.ExecQuery(\"Select * from Win32_OperatingSystem\",,48)\n");
        sb.append("For Each objItem in colItems\n");

        WIN32_OPERATING_SYSTEM[] a = WIN32_OPERATING_SYSTEM.values();
        for (int i = 0, len = a.length; i < len; ++i) {
            WIN32_OPERATING_SYSTEM p = a[i];
            // Each constant emits a line such as Wscript.Echo "Caption=" & objItem.Caption, with
            // the label and the property sharing the constant's name.
            sb.append(" Wscript.Echo \"")
                    .append(p)
                    .append("=\" & objItem.")
                    .append(p)
                    .append('\n');
        }

        // The "->" line closes each instance, and parseWmiOutput splits records on it.
        sb.append(" Wscript.Echo \"->\"\n");
        sb.append("Next\n");
        return queryWmiRecords(Win32Utils.WIN32_OPERATING_SYSTEM.class, sb.toString());
    }

    /**
     * Same echo-per-property pattern as getOperatingSystemInfo, run over Win32_BIOS and keyed by
     * WIN32_BIOS.
     */
    public static List getBiosInfo() {

        StringBuilder sb = new StringBuilder();

        sb.append("On Error Resume Next\n");
        sb.append("Set objWMIService = GetObject(\"winmgmts:\\\\.\\root\\cimv2\")\n");
        sb.append("Set colItems = objWMIService.ExecQuery(\"Select * from Win32_BIOS\",,48)\n");
        sb.append("For Each objItem in colItems\n");

        WIN32_BIOS[] a = WIN32_BIOS.values();
        for (int i = 0, len = a.length; i < len; ++i) {
            WIN32_BIOS p = a[i];
            sb.append(" Wscript.Echo \"")
                    .append(p)
                    .append("=\" & objItem.")
                    .append(p)
                    .append('\n');
        }

        sb.append(" Wscript.Echo \"->\"\n");
        sb.append("Next\n");

        return queryWmiRecords(Win32Utils.WIN32_BIOS.class, sb.toString());
    }

    /**
     * Same echo-per-property pattern, run over Win32_BaseBoard and keyed by WIN32_BASE_BOARD.
     */
    public static List getBaseBoardInfo() {

        StringBuilder sb = new StringBuilder();

        sb.append("On Error Resume Next\n");
        sb.append("Set objWMIService = GetObject(\"winmgmts:\\\\.\\root\\cimv2\")\n");
        sb.append("Set colItems = objWMIService.ExecQuery(\"Select * from Win32_BaseBoard\",,48)\n");
        sb.append("For Each objItem in colItems\n");

        WIN32_BASE_BOARD[] a = WIN32_BASE_BOARD.values();
        for (int i = 0, len = a.length; i < len; ++i) {
            WIN32_BASE_BOARD p = a[i];
            sb.append(" Wscript.Echo \"")
                    .append(p)
                    .append("=\" & objItem.")
                    .append(p)
                    .append('\n');
        }

        sb.append(" Wscript.Echo \"->\"\n");
        sb.append("Next\n");

        return queryWmiRecords(Win32Utils.WIN32_BASE_BOARD.class, sb.toString());
    }

    /**
     * The WHERE clause keeps only drives that report a MediaType. findRemovableDrives still checks
     * for MediaType in the map, because a value can be lost in parsing.
     */
    public static List getDiskDriveInfo() {

        StringBuilder sb = new StringBuilder();

        sb.append("On Error Resume Next\n");
        sb.append("Set objWMIService = GetObject(\"winmgmts:\\\\.\\root\\cimv2\")\n");
        sb.append("Set colItems = objWMIService.ExecQuery(\"Select * from Win32_DiskDrive Where MediaType <> NULL\",,48)\n");
        sb.append("For Each objItem in colItems\n");

        WIN32_DISK_DRIVE[] a = WIN32_DISK_DRIVE.values();
        for (int i = 0, len = a.length; i < len; ++i) {
            WIN32_DISK_DRIVE p = a[i];
            sb.append(" Wscript.Echo \"")
                    .append(p)
                    .append("=\" & objItem.")
                    .append(p)
                    .append('\n');
        }

        sb.append(" Wscript.Echo \"->\"\n");
        sb.append("Next\n");

        return queryWmiRecords(Win32Utils.WIN32_DISK_DRIVE.class, sb.toString());
    }

    /**
     * Same pattern over Win32_LogicalDisk, giving one map per logical disk.
     */
    public static List getLogicalDiskInfo() {

        StringBuilder sb = new StringBuilder();

        sb.append("On Error Resume Next\n");
        sb.append("Set objWMIService = GetObject(\"winmgmts:\\\\.\\root\\cimv2\")\n");
        sb.append("Set colItems = objWMIService.ExecQuery(\"Select * from Win32_LogicalDisk\",,48)\n");
        sb.append("For Each objItem in colItems\n");

        WIN32_LOGICAL_DISK[] a = WIN32_LOGICAL_DISK.values();
        for (int i = 0, len = a.length; i < len; ++i) {
            WIN32_LOGICAL_DISK p = a[i];
            sb.append(" Wscript.Echo \"")
                    .append(p)
                    .append("=\" & objItem.")
                    .append(p)
                    .append('\n');
        }

        sb.append(" Wscript.Echo \"->\"\n");
        sb.append("Next\n");

        return queryWmiRecords(Win32Utils.WIN32_LOGICAL_DISK.class, sb.toString());
    }

    /**
     * Same pattern over Win32_DiskPartition, giving one map per partition.
     */
    public static List getDiskPartitionInfo() {

        StringBuilder sb = new StringBuilder();

        sb.append("On Error Resume Next\n");
        sb.append("Set objWMIService = GetObject(\"winmgmts:\\\\.\\root\\cimv2\")\n");
        sb.append("Set colItems = objWMIService.ExecQuery(\"Select * from Win32_DiskPartition\",,48)\n");
        sb.append("For Each objItem in colItems\n");

        WIN32_DISK_PARTITION[] a = WIN32_DISK_PARTITION.values();
        for (int i = 0, len = a.length; i < len; ++i) {
            WIN32_DISK_PARTITION p = a[i];
            sb.append(" Wscript.Echo \"")
                    .append(p)
                    .append("=\" & objItem.")
                    .append(p)
                    .append('\n');
        }

        sb.append(" Wscript.Echo \"->\"\n");
        sb.append("Next\n");

        return queryWmiRecords(Win32Utils.WIN32_DISK_PARTITION.class, sb.toString());
    }

    /**
     * Uses a backtick as the label separator because Antecedent and Dependent values are object
     * paths full of '=' characters. With '=' as separator, a Dependent value such as
     * ...DeviceID="C:" would be cut at the first '=' inside the path. A value containing a
     * backtick would still be truncated.
     */
    public static List getLogicalDiskToPartitionInfo() {

        Map map = new HashMap();

        StringBuilder sb = new StringBuilder();

        sb.append("On Error Resume Next\n");
        sb.append("Set objWMIService = GetObject(\"winmgmts:\\\\.\\root\\cimv2\")\n");
        sb.append("Set colItems = objWMIService.ExecQuery(\"Select * from Win32_LogicalDiskToPartition\",\"WQL\",48)\n");
        sb.append("For Each objItem in colItems\n");

        WIN32_LOGICAL_DISK_TO_PARTITION[] a = WIN32_LOGICAL_DISK_TO_PARTITION.values();
        for (int i = 0, len = a.length; i < len; ++i) {
            WIN32_LOGICAL_DISK_TO_PARTITION p = a[i];
            sb.append(" Wscript.Echo \"")
                    .append(p)
                    .append("`\" & objItem.")
                    .append(p)
                    .append('\n');
        }

        sb.append(" Wscript.Echo \"->\"\n");
        sb.append("Next\n");

        return parseWmiOutput(Win32Utils.WIN32_LOGICAL_DISK_TO_PARTITION.class, sb.toString(), "`");
    }

    /**
     * Searches the class's registered constants linearly for an exact, case-sensitive name match.
     * Returns null for an unregistered class or an unknown label, and callers then drop that line.
     */
    private static WmiProperty findProperty(Class forClass, String name) {

        Object[] vals = (Object[]) valuesByType.get(forClass);

        if (vals != null) {
            Object[] candidates = vals;
            int len = vals.length;

            for (int i = 0; i < len; ++i) {
                Object e;
                if ((e = candidates[i]).toString().equals(name) && e instanceof WmiProperty) {
                    return (WmiProperty) e;
                }
            }
        }

        return null;
    }

    /**
     * Uses '=' as the separator, which fits the label-and-value lines that every WMI query except
     * the partition association prints.
     */
    private static List queryWmiRecords(Class forClass, String cmd) {
        return parseWmiOutput(forClass, cmd, "=");
    }

    /**
     * Splits the output into records on "->" plus a newline, each record into lines, and each line
     * on the separator. The first two pieces become key and value, and String.split treats the
     * separator as a regular expression. Because runVbScript trims its output, the final "->"
     * loses its newline and stays as a stray line, which is ignored since it has no separator. An
     * empty output still yields one record, so the list then holds a single empty map.
     */
    private static List parseWmiOutput(Class forClass, String cmd, String separator) {

        String r = runVbScript(cmd, null);
        List out = new ArrayList();

        String[] records = r.split("->\n");
        String[] allRecords = records;
        int recordCount = records.length;

        for (int i = 0; i < recordCount; ++i) {
            String record = allRecords[i];
            Map m;
            out.add(m = new HashMap());
            String[] lines = record.split("\n");
            int lineCount = lines.length;

            for (int j = 0; j < lineCount; ++j) {
                String aKeyVal = lines[j];
                String[] keyVal;
                if ((keyVal = aKeyVal.split(separator)).length > 1) {
                    WmiProperty p;
                    if ((p = findProperty(forClass, keyVal[0])) != null) {
                        m.put(p, keyVal[1]);
                    }
                }
            }
        }

        return out;
    }

    /**
     * Accepts a drive name with or without one trailing colon, so "E:" and "E" both pass "E" to
     * GetDrive, and drive must not be null. The script has no On Error Resume Next, so a GetDrive
     * failure leaves the map empty. A property that cannot be read ends the script at that line,
     * keeping only the properties echoed before it in enum order.
     */
    public static Map getDriveInfo(String drive) {

        Map map = new HashMap();

        if (drive.endsWith(":")) {
            drive = drive.substring(0, drive.length() - 1);
        }

        StringBuilder sb;
        (sb = new StringBuilder()).append("Set objFSO = CreateObject(\"Scripting.FileSystemObject\")\n");
        // Quotes are doubled so the drive name stays inside the VBScript string literal.
        sb.append("Set objDrive = objFSO.GetDrive(\"").append(drive.replace("\"", "\"\"")).append("\")\n");
        sb.append("With objDrive\n");

        FILESYSTEMOBJECT_DRIVE[] props = FILESYSTEMOBJECT_DRIVE.values();
        int propCount = props.length;

        for (int i = 0; i < propCount; ++i) {
            FILESYSTEMOBJECT_DRIVE e = props[i];
            sb.append(" Wscript.Echo \"")
                    .append(e)
                    .append("=\" & objDrive.")
                    .append(e)
                    .append('\n');
        }

        sb.append("End With\n");

        String res = runVbScript(sb.toString(), null);
        String[] l = res.split("\n");

        // Each line is split on '=' into a FILESYSTEMOBJECT_DRIVE key and a string value. A value
        // containing '=' keeps only the part before it, and an empty value drops its key.
        for (int i = 0, len = l.length; i < len; ++i) {
            String[] p = l[i].split("=");
            if (p.length > 1) {
                WmiProperty p1;
                if ((p1 = findProperty(FILESYSTEMOBJECT_DRIVE.class, p[0])) != null) {
                    map.put(p1, p[1]);
                }
            }
        }

        return map;
    }

    /**
     * Builds a map from logical-disk DeviceID to disk number out of the association records. A
     * later record for the same letter replaces an earlier one, and a number that does not parse
     * is ignored.
     */
    private static Map mapDiskIndexes() {

        Map map = new HashMap();
        String curr = null;

        Map m;
        String c;
        for (Iterator i = Win32Utils.getLogicalDiskToPartitionInfo().iterator(); i.hasNext();) {
            m = (Map) i.next();
            if ((c = (String) m.get(Win32Utils.WIN32_LOGICAL_DISK_TO_PARTITION.Dependent)) != null) {

                String s1;
                int i1;
                int i2;
                // The letter is the text between DeviceID=" and the next quote in Dependent. i2 is
                // computed from the old i1 before i1 is advanced past the marker, so the
                // comparison i2 > i1 rejects an empty ID. The marker must also start after index
                // 0.
                if ((i1 = c.indexOf(s1 = "Win32_LogicalDisk.DeviceID=\"")) > 0
                        && (i2 = c.indexOf('\"', i1 + s1.length())) > (i1 += s1.length())) {
                    curr = c.substring(i1, i2);
                }

                if (curr != null) {

                    String ante;
                    // The number is the text between "Disk #" and the next comma, so an Antecedent
                    // containing Disk #1, Partition #0 gives 1. The same position rules as for the
                    // letter apply.
                    if ((i1 = (ante = (String) m.get(Win32Utils.WIN32_LOGICAL_DISK_TO_PARTITION.Antecedent)).indexOf(s1 = "Disk #")) > 0
                            && (i2 = ante.indexOf(',', i1 + s1.length())) > (i1 += s1.length())) {
                        try {
                            map.put(curr, Integer.parseInt(ante.substring(i1, i2)));
                        } catch (Exception e) {
                            ;
                        }
                    }

                }
            }
        }

        return map;
    }

    /**
     * Walks the disk drive, partition and logical disk associations in one script and prints lines
     * such as C:->0, pairing each letter with the DiskIndex of its partition. The script has no On
     * Error Resume Next, so a runtime error ends its output, and the map keeps only the pairs
     * printed before it.
     */
    public static Map mapLogicalDrivesToDisks() {
        Map out = new HashMap();

        StringBuilder sb;
        (sb = new StringBuilder()).append("Set objWMIService = GetObject(\"winmgmts:\\\\.\\root\\cimv2\")\n");
        sb.append("Set diskDrives = objWMIService.ExecQuery(\"SELECT * FROM Win32_DiskDrive\")\n");
        sb.append("For Each diskDrive In diskDrives\n");
        sb.append(" query = \"ASSOCIATORS OF {Win32_DiskDrive.DeviceID='\" + diskDrive.DeviceID + \"'} WHERE AssocClass = Win32_DiskDriveToDiskPartition\"\n");
        sb.append(" Set partitions = objWMIService.ExecQuery(query)\n");
        sb.append(" For Each partition In partitions\n");
        sb.append("  query = \"ASSOCIATORS OF {Win32_DiskPartition.DeviceID='\" + partition.DeviceID + \"'} WHERE AssocClass = Win32_LogicalDiskToPartition\"\n");
        sb.append("  Set logicalDisks = objWMIService.ExecQuery(query)\n");
        sb.append("  For Each logicalDisk In logicalDisks\n");
        sb.append("   Wscript.Echo logicalDisk.DeviceID & \"->\" & partition.DiskIndex\n");
        sb.append("  Next\n");
        sb.append(" Next\n");
        sb.append("Next\n");

        String r = Win32Utils.runVbScript(sb.toString(), null);
        String[] lines = r.split("\n");
        for (int i = 0, len = lines.length; i < len; ++i) {
            String line = lines[i];
            try {
                String[] p;
                // A line that does not split into a key and an integer throws inside the try and
                // is skipped. A letter printed twice keeps its last index.
                out.put((p = line.split("->"))[0], Integer.parseInt(p[1]));
            } catch (Exception e) {
            }
        }

        return out;
    }

    /**
     * Writes the script to a new temp file, or to path when one is given, runs it with cscript
     * //NoLogo, and collects standard output line by line with each line trimmed. Every exception
     * is swallowed, so callers get whatever was read before a failure, or an empty string, and
     * must treat empty output as no data.
     */
    private static String runVbScript(String vbs, String path) {

        StringBuilder res = new StringBuilder();

        try {
            File file = path == null ? File.createTempFile("tempFile", ".vbs") : new File(path);
System.out.println(vbs);
            // The file is only removed when the JVM exits, so a temp file per call remains until
            // then. A given path is overwritten on each call.
            file.deleteOnExit();
            FileWriter fw;
            (fw = new FileWriter(file)).write(vbs);
            fw.close();
            Process p;
            String line;
            BufferedReader input
                    = new BufferedReader(
                            new InputStreamReader(
                                    (p = Runtime.getRuntime().exec("cscript //NoLogo " + file.getPath())).getInputStream()));

            // Reading to end of stream is what waits for the script to finish writing its output.
            while ((line = input.readLine()) != null) {
                res.append(line.trim()).append('\n');
            }

            input.close();
        } catch (Exception ex) {
        }

        // Trimming drops the newline appended after the last line, as well as leading blank lines.
        return res.toString().trim();
    }

}
