/*
 * Gathers hardware identifiers once, in the constructor, from Win32Utils queries for base board,
 * BIOS, fixed disks, operating system, partitions, logical disks and their partition links, plus
 * MAC addresses. Each query returns a list of property maps, which are reduced into the list and
 * map fields. createKey later picks one value from each and stores them in a license key that is
 * built once and reused. The link step ties the system drive to a physical disk index, so the
 * chosen disk serial belongs to the drive the OS runs from.
 */
package com.ixsavio.licman.lib.win;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AbstractExtensionRecord;
import unnamed.ExtensionHandle;
import unnamed.LicenseKeyImpl;

/**
 * Take a snapshot of requested hardware identifiers and store into this container
 */
final class WindowsMediaCollector extends AbstractExtensionRecord
{
    /**
     * Only the first element of each list is used by createKey.
     */
    private List biosSerials = new ArrayList();
    private List boardSerials = new ArrayList();
    /**
     * Keyed by disk index as an Integer, so lookups with the Integer values from driveDiskIndexes
     * match.
     */
    private Map diskSerials = new HashMap();
    private Map osSerials = new HashMap();
    /**
     * Maps a partition device ID to an encoded "D<disk>,P<partition>,S<size>" string.
     */
    private Map partitionInfos = new HashMap();
    private Map volumeSerials = new HashMap();
    /**
     * Maps a drive such as "C:" to its physical disk index.
     */
    private Map driveDiskIndexes = new HashMap();


    public WindowsMediaCollector(String compName, String userName)
    {
        super(compName, userName);

        /** Motherboard info */
        for (Iterator i = Win32Utils.getBaseBoardInfo().iterator(); i.hasNext();)
        {
            Map info = (Map) i.next();
            String boardSerial = (String) info.get(Win32Utils.WIN32_BASE_BOARD.SerialNumber);
            String version = (String) info.get(Win32Utils.WIN32_BASE_BOARD.Version);
            // A serial with a version becomes "serial-version", e.g. "ABC " and "1.0" give
            // "ABC-1.0". With no serial, the version alone is kept.
            if (boardSerial != null)
            {
                String profileSerial = boardSerial.trim();

                if (version != null)
                {
                    profileSerial += "-" + version.trim();
                }

                boardSerials.add(profileSerial);
            }
            else if (version != null)
            {
                boardSerials.add(version.trim());
            }
        }
        /** Motherboard info end */


        /** BIOS */
        for (Iterator i = Win32Utils.getBiosInfo().iterator(); i.hasNext();)
        {
            Map info = (Map) i.next();
            String biosSerial = (String) info.get(Win32Utils.WIN32_BIOS.SerialNumber);
            if (biosSerial != null)
            {
                biosSerials.add(biosSerial.trim());
            }
        }
        /** BIOS End */


        /** Hard Disk */
        for (Iterator i = Win32Utils.getDiskDriveInfo().iterator(); i.hasNext();)
        {
            Map info = (Map) i.next();
            String mediaType = (String) info.get(Win32Utils.WIN32_DISK_DRIVE.MediaType);
            // Only drives whose media type starts with "fixed" (ignoring case) are recorded.
            if (mediaType != null && mediaType.toLowerCase().startsWith("fixed"))
            {
                try
                {
                    // A missing or non-numeric index throws, and that disk is skipped.
                    int diskIndex = Integer.parseInt((String) info.get(Win32Utils.WIN32_DISK_DRIVE.Index));
                    String diskSerial = null;
                    if ((diskSerial = (String) info.get(Win32Utils.WIN32_DISK_DRIVE.SerialNumber)) != null)
                    {
                        diskSerials.put(diskIndex, diskSerial.trim());
                    }
                }
                catch (Exception e)
                {

                }
            }
        }
        /** Hard Disk End */

        /** Operating System */
        for (Iterator i = Win32Utils.getOperatingSystemInfo().iterator(); i.hasNext();)
        {
            Map info = (Map) i.next();
            String systemDrive = (String) info.get(Win32Utils.WIN32_OPERATING_SYSTEM.SystemDrive);
            // Without SystemDrive, the first two characters of SystemDirectory are used, e.g.
            // "C:\Windows" gives "C:". With neither, "C:" is assumed.
            if (systemDrive == null && (systemDrive = (String) info.get(Win32Utils.WIN32_OPERATING_SYSTEM.SystemDirectory)) != null)
            {
                systemDrive = systemDrive.substring(0, 2);
            }

            if (systemDrive == null)
            {
                systemDrive = "C:";
            }

            String osSerial = null;
            if ((osSerial = (String) info.get(Win32Utils.WIN32_OPERATING_SYSTEM.SerialNumber)) != null)
            {
                osSerials.put(systemDrive, osSerial.trim());
            }
        }
        /** Operating System End */

        /** Disk Partitions */
        for (Iterator i = Win32Utils.getDiskPartitionInfo().iterator(); i.hasNext();)
        {
            Map info = (Map) i.next();
            try
            {
                // Any missing or non-numeric index or size skips the partition. For example, disk
                // 0, partition 1, size 1048576 is stored as "D0,P1,S1048576".
                int diskIndex = Integer.parseInt((String) info.get(Win32Utils.WIN32_DISK_PARTITION.DiskIndex));
                int partitionIndex = Integer.parseInt((String) info.get(Win32Utils.WIN32_DISK_PARTITION.Index));
                long partitionSize = Long.parseLong((String) info.get(Win32Utils.WIN32_DISK_PARTITION.Size));
                String partitionId = null;
                if ((partitionId = (String) info.get(Win32Utils.WIN32_DISK_PARTITION.DeviceID)) != null)
                {
                    partitionInfos.put(partitionId, new StringBuilder().append("D").append(diskIndex).append(",P").append(partitionIndex).append(",S").append(partitionSize).toString());
                }
            }
            catch (Exception e)
            {
            }
        }
        /** Disk Partitions End */

        /** Logical Disk */
        for (Iterator i = Win32Utils.getLogicalDiskInfo().iterator(); i.hasNext();)
        {
            Map info = (Map) i.next();

            String deviceId = (String) info.get(Win32Utils.WIN32_LOGICAL_DISK.DeviceID);
            String volumeSerial = (String) info.get(Win32Utils.WIN32_LOGICAL_DISK.VolumeSerialNumber);
            // Volume serials are stored as reported, without trimming.
            if (deviceId != null && volumeSerial != null)
                volumeSerials.put(deviceId, volumeSerial);
        }
        /** Logical Disk End*/

        /** Logical disk to partition */

        for (Iterator i = Win32Utils.getLogicalDiskToPartitionInfo().iterator(); i.hasNext();)
        {
            Map info = (Map) i.next();

            String dependent = (String) info.get(Win32Utils.WIN32_LOGICAL_DISK_TO_PARTITION.Dependent);
            if (dependent != null)
            {
                // Only drives that have an OS serial are resolved, by matching a Dependent
                // reference that ends in the quoted device ID, such as ="C:".
                for (Iterator j = osSerials.keySet().iterator(); j.hasNext();)
                {
                    String deviceId = (String) j.next();
                    if (dependent.endsWith(new StringBuilder().append("\"").append(deviceId).append('"').toString()))
                    {
                        String antecedent = (String) info.get(Win32Utils.WIN32_LOGICAL_DISK_TO_PARTITION.Antecedent);
                        if (antecedent != null)
                        {
                            int index = antecedent.lastIndexOf("=\"");
                            if (index > 0)
                            {
                                // Takes the text between the last =" and the final character, e.g.
                                // DeviceID="Disk #0, Partition #1" gives Disk #0, Partition #1,
                                // the same key used in partitionInfos.
                                String partitionId = antecedent.substring(index + 2, antecedent.length() - 1);

                                String diskPartitionInfo = null;
                                if ((diskPartitionInfo = (String) partitionInfos.get(partitionId)) != null)
                                {

                                    String tokens[] = diskPartitionInfo.split(",");
                                    if (tokens.length == 3)
                                    {
                                        try
                                        {
                                            // The first token is "D" plus the disk index, so "D0"
                                            // yields 0.
                                            int diskIndex = Integer.parseInt(tokens[0].substring(1));

                                            driveDiskIndexes.put(deviceId, diskIndex);
                                        }
                                        catch (Exception e)
                                        {
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }

        // When no link resolved, the drive-to-disk mapping comes from Win32Utils instead.
        if (driveDiskIndexes.isEmpty())
            driveDiskIndexes.putAll(Win32Utils.mapLogicalDrivesToDisks());

        /** Logical disk to partition End*/

        /** Network adapters */

        entries.addAll(Arrays.asList(Win32Utils.getMacAddresses()));
        /** Network adapters End */
    }

    /**
     * The key is built on the first call only; later calls return the same key without rereading
     * the fields.
     */
    @Override
    protected final ExtensionHandle createKey()
    {
        if (license == null)
        {
            license = new LicenseKeyImpl(name, label)
            {
            };

            // BIOS and board values are the first ones collected, or null when none were found.
            license.setPath(biosSerials.isEmpty() ? null : (String) biosSerials.get(0));
            license.setKey(boardSerials.isEmpty() ? null : (String) boardSerials.get(0));

            String osSystemDrive = null;
            String osSerial = null;
            String diskSerial = null;
            String volumeSerial = null;

            // "C:" is preferred. Otherwise the first key in HashMap iteration order, which is
            // unspecified, supplies both the OS drive and its serial.
            if (!osSerials.isEmpty())
            {
                if ((osSerial = (String) osSerials.get("C:")) != null)
                    osSystemDrive = "C:";
                else
                {
                    for (Iterator i = osSerials.keySet().iterator(); i.hasNext();)
                    {
                        osSerial = (String) osSerials.get(osSystemDrive = (String) i.next());

                        break;
                    }
                }

                if (osSystemDrive != null)
                    volumeSerial = (String) volumeSerials.get(osSystemDrive);
            }

            Integer diskIndex;
            // The disk serial follows the OS drive's disk index. If that lookup fails, any disk's
            // serial is taken, again in unspecified HashMap order.
            if (osSystemDrive != null && (diskIndex = (Integer) driveDiskIndexes.get(osSystemDrive)) != null)
                diskSerial = (String) diskSerials.get(diskIndex);

            if (diskSerial == null)
            {
                for (Iterator i = diskSerials.keySet().iterator(); i.hasNext();)
                {
                    diskIndex = (Integer) i.next();

                    diskSerial = (String) diskSerials.get(diskIndex);

                    break;
                }
            }

            // The disk serial goes into product, the system volume serial into server and the OS
            // serial into version; each may be null.
            license.setProduct(diskSerial);
            license.setServer(volumeSerial);

            license.setVersion(osSerial);
            // The owner is the first MAC address collected, or null if none was found.
            license.setOwner(entries.isEmpty() ? null : (String) entries.get(0));
        }

        return license;
    }
}
