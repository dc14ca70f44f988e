/*
 * Lists removable USB storage on Linux by running shell commands. It tries udevadm first, then
 * HAL, then blkid limited to vfat, and builds one media object per block device with whatever
 * vendor, model, size, label and read-only data the backend gives. When a backend fails, its
 * results are cleared and the next one is tried. Entries on the same physical device are then
 * given partition indexes. isMounted reads the mount point from mount output, mount mounts with
 * sudo into a folder under the user's home, and unmount runs umount repeatedly.
 */
package unnamed;

import com.ixsavio.lib.ser.SerializationHelper;
import com.ixsavio.lib.util.GeneralException;
import com.ixsavio.licman.lib.storage.media.Media;
import com.ixsavio.licman.lib.storage.media.usb.UsbMedia;
import com.ixsavio.licman.lib.storage.media.usb.UsbMediaException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class LinuxUsbMedia extends UsbMedia {
	
	
	// The path is trimmed and must begin with /dev/; null or any other value throws
	// IllegalArgumentException.
	private LinuxUsbMedia(String srcPath){
		super(Media.MEDIA_TYPE.REMOVABLE);
		if(srcPath != null){
			srcPath = srcPath.trim();
		}
		if(srcPath == null || !srcPath.startsWith("/dev/")){
			throw new IllegalArgumentException();
		}
		this.devicePath = srcPath;
	}
	
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List listDevices(){
		
		List list = new ArrayList();
		try{
			boolean hasUdev = false;
			
			//try UDEV
			{
				if(new File("/sbin/udevadm").exists()){
					try{
						String p = "/sys/block";
						String o = SerializationHelper.runCommandFiltered("ls "+p, "sd");
						for(String s: o.split("\n")){
							//Get (partial) device info
							p = "/sbin/udevadm info --query=all --path=/sys/block/"+s;
							// The output is discarded; hasUdev becomes true only once such a
							// udevadm call returns without a GeneralException.
							SerializationHelper.runCommandFiltered(p, "ID_BUS=usb", "ID_USB_DRIVER=usb-storage", "UDISKS_PARTITION_TABLE_COUNT=");
							hasUdev = true;
							//Get all device info
							p = "/sbin/udevadm info -a --path=/sys/block/"+s;
							o = SerializationHelper.runCommandFiltered(p, "ATTR{removable}==", "ATTR{ro}==", "ATTR{size}==", "ATTRS{vendor}==", "ATTRS{model}=", "SUBSYSTEMS==\"usb\"", "DRIVERS==\"usb-storage\"");
							LinuxUsbMedia m = new LinuxUsbMedia("/dev/"+s);
							// A device qualifies when its removable attribute is 1 or its driver
							// is usb-storage.
							if(o.contains("ATTR{removable}==\"1\"") || o.contains("DRIVERS==\"usb-storage\"")){
								if(o.contains("ATTR{ro}==\"1\""))
									m.setReadOnly();
								// String.split takes a regex, in which braces are special, so they
								// are swapped for underscores before splitting on the attribute
								// names.
								o = o.replace('{', '_').replace('}', '_');
								String parts[] = o.split("ATTRS_vendor_==");
								// Each piece that starts with a quote begins a vendor value. The
								// first one that is non-empty and not starting with "0x" wins: a
								// piece beginning "  Foo  " then more text yields Foo.
								for(String f:parts){
									int open = f.indexOf('"');				
									if(open == 0){
										int close = f.indexOf('"', open+1);
										if(close > 0){
											String t = f.substring(1, close).trim();
											if(t.length() != 0 && !t.startsWith("0x")){
												m.setVendor(t);
												break;
											}
										}
									}
								}
								parts = o.split("ATTRS_model_==");
								for(String f:parts){
									int open = f.indexOf('"');				
									if(open == 0){
										int close = f.indexOf('"', open+1);
										if(close > 0){
											String t = f.substring(1, close).trim();
											if(t.length() != 0 && !t.startsWith("0x")){
												m.setModel(t);
												break;
											}
										}
									}
								}

								// 13 is the length of the size marker with its opening quote, so
								// e+13 is the first digit, and the close is searched from e+14 so
								// the value has at least one character. Example: a size marker
								// followed by "31277232" and a quote yields 31277232.
								int e = o.indexOf("ATTR_size_==\"");
								if(e > 0){
									int e2 = o.indexOf("\"", e+14);
									if(e2 > 0){
										m.setSize(o.substring(e+13, e2), true);
									}
								}
								if(o.contains("ATTR{ro}==\"1\"")){
									m.setReadOnly();
								}
								//reads the serial number; the value is not stored
								try{
									String o2 = SerializationHelper.runCommand("readlink /sys/block/"+s);
									// Removes up to six trailing path components from the readlink
									// target to reach the folder holding the serial file.
									for(int i=0; i<6; i++){
										int p2 = o2.lastIndexOf('/');
										if(p2 > 0)
											o2 = o2.substring(0, p2);
									}
									o2 = "/sys/block/"+o2+"/serial";
									o2 = SerializationHelper.runCommand("cat "+o2);
									if(o2.endsWith("\n")){
										o2 = o2.substring(0, o2.length()-1);
									}
								}
								catch(Throwable p2){
								}
								
								list.add(m);
							}
						}
					}
					catch(GeneralException e){
						System.out.println(e);
						hasUdev = false;
						list.clear();
					}
				}
			}

			//try HAL
			if(!hasUdev){
				if(new File("/usr/bin/hal-get-property").exists()){
					try{
						String o = SerializationHelper.runCommand("/usr/bin/hal-find-by-capability --capability storage");
						hasUdev = true;
						for(String s: o.split("\n")){
							//Get (partial) device info
							String p = "/usr/bin/hal-get-property --udi "+s;
							String e = "usb";
							String ref = SerializationHelper.runCommand(p+" --key storage.bus").trim();
							if(e.equals(ref)){
								o = SerializationHelper.runCommand(p+" --key block.device");
								LinuxUsbMedia m = new LinuxUsbMedia(o);
								o = SerializationHelper.runCommand(p+" --key storage.vendor");
								m.setVendor(o);
								o = SerializationHelper.runCommand(p+" --key storage.model");
								m.setModel(o);
								o = SerializationHelper.runCommand(p+" --key storage.removable.media_size");
								m.setSize(o, false);
								p = "/usr/bin/hal-find-by-property --key block.storage_device --string "+s;
								p = SerializationHelper.runCommand(p).trim();
								p = "/usr/bin/hal-get-property --udi "+p;
								m.mountPoint = SerializationHelper.runCommand(p+" --key volume.mount_point").trim();
								o = SerializationHelper.runCommand(p+" --key volume.label");
								m.setLabel(o);
								list.add(m);
							}
						}
					}
					catch(GeneralException e){
						System.out.println(e);
						hasUdev = false;
						list.clear();
					}
				}

			}

			//try BLKID
			if(!hasUdev){
				// Each line has the form device: ... LABEL="x" ...; the device is the text before
				// the colon, and e += 7 skips past LABEL and its opening quote. isMounted then
				// fills the mount point.
				String o = SerializationHelper.runCommand("sudo /sbin/blkid -t TYPE=vfat -c /dev/null");
				for(String s: o.split("\n")){
					int e = s.indexOf(':');
					String nodeName;
					int i;
					if(e > 0){
						LinuxUsbMedia m = new LinuxUsbMedia((nodeName = s.substring(0, e)));
						e = s.indexOf("LABEL=");
						if(e > 0){
							e += 7;
							i = s.indexOf("\"", e);
							if(i > 0){
								m.setLabel((nodeName = s.substring(e, i)));								
							}
						}
						list.add(m);
						isMounted(m);
					}
				}
			}
			

			//eliminate multiple partitions
			if(list.size() > 1){
				List wlist = new ArrayList(list);
				List ll = new ArrayList(list.size());
				while(!wlist.isEmpty()){
					LinuxUsbMedia m1 = (LinuxUsbMedia)wlist.remove(0);
					ll.clear();
					ll.add(m1);
					for(Iterator<LinuxUsbMedia> it=wlist.iterator(); it.hasNext();){
						LinuxUsbMedia m2 = it.next();
						if(m1.isSameDevice(m2)){
							ll.add(m2);
						}
					}
					if(ll.size() > 1){
						int i=1;
						for(Iterator it = ll.iterator(); it.hasNext();){
							((LinuxUsbMedia)it.next()).setPartitionIndex(i++);
						}
					}
					ll.remove(m1);
					for(Iterator it = ll.iterator(); it.hasNext();){
						wlist.remove(it.next());
					}
				}
			}
		}
		catch(GeneralException e){
			System.out.println(e);
		}
		return list;
	}
	
	
	// The mount point is read from after the device path plus " on " up to "type vfat". Example:
	// "/dev/sdb1 on /home/u/KEY type vfat" gives e = 9 + 4 = 13 and yields /home/u/KEY. Any other
	// UsbMedia type throws ClassCastException, and a command error returns false without touching
	// mountPoint.
	public static boolean isMounted(UsbMedia m){
		try{
			LinuxUsbMedia um = (LinuxUsbMedia)m;
			String o = SerializationHelper.runCommandFiltered("mount -t vfat", um.getDevicePath());
			if(o.contains(um.getDevicePath())){
				int s;
				int e = um.getDevicePath().length() + 4;
				s = o.indexOf("type vfat");
				if(s > 0){
					um.mountPoint = o.substring(e, s).trim();
				}
				return true;
			}
			um.mountPoint = null;
			return false;
		}
		catch(GeneralException e){
			System.out.println(e);
		}
		return false;
	}
	
	
	// Mounts into a folder named after the display name under the home directory, or under
	// home/Media if that folder can't be made. A failing mount command is tolerated when the
	// device ends up mounted at that same path; otherwise a MOUNT error is thrown. Media of other
	// types are ignored.
	public static void mount(UsbMedia m) throws UsbMediaException{
		if(m instanceof LinuxUsbMedia){
			LinuxUsbMedia um = (LinuxUsbMedia)m;
			
			String p = System.getProperty("user.home");
			if(p == null){
				p = ".";
			}
			String name = um.getDisplayName();
			File f = new File(p, name);
			if(!f.exists()){
				f.mkdir();
			}
			if(!f.exists()){
				f = new File(p+"/Media");
				f.mkdir();
			}
			p = f.getAbsolutePath();
				
			try{
				String[] x = {"sudo", "mount", "-t", "vfat", "-o", "umask=000,flush", um.getDevicePath(), p};
				SerializationHelper.runCommandChecked(x);
				isMounted(um);
			}
			catch(GeneralException e){
				System.out.println(e);
				if(!isMounted(um) || !p.equals(um.mountPoint)){
					throw new UsbMediaException(UsbMediaException.ERROR.MOUNT, ("Impossible d'acc\u00E9der au m\u00E9dia "+um.getDisplayName()), (e.toString()));
				}
			}
		}
	}
	
	
	public static void unmount(UsbMedia m){
		String p;
		try{
			p = "sudo umount "+m.getDevicePath();
			// The first command error ends the loop and is only printed.
			for(int i=0; i<10; i++){
				SerializationHelper.runCommand(p);
			}
		}
		catch(Exception e){
			System.out.println(e);
		}
	}	
}
