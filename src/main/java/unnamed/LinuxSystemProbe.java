package unnamed;

import java.util.ArrayList;
import java.util.List;

import com.ixsavio.lib.ser.SerializationHelper;

final class LinuxSystemProbe extends AbstractExtensionRecord {
	private ExtensionHandle cachedKey;

	public LinuxSystemProbe(String name, String version) {
		super(name, version);
	}

	private static String readDmiInfo() {
		StringBuilder sb = new StringBuilder();
		String fltPfx = "-r--r--r--";

		// Collects "entry=value:" for the read-only DMI entries whose names start with b, p or c
		String url = "/sys/class/dmi/id/";
		try {
			String ent;
			int i;
			for (String line : SerializationHelper.runCommand("ls -l " + url).split("\n")) {
				if (!line.startsWith(fltPfx))
					continue;

				i = line.lastIndexOf(' ');
				if (i <= 0)
					continue;

				try {
					ent = line.substring(i + 1);
					if ((ent.charAt(0) == 'b') || (ent.charAt(0) == 'p') || (ent.charAt(0) == 'c')) {
						sb.append(ent).append('=');
						sb.append(SerializationHelper.runCommand("cat " + url + ent).trim()).append(':');
					}
				} catch (Throwable une) {
				}
			}
			// remove last separator ':'
			if (sb.charAt(sb.length() - 1) == ':')
				sb.setLength(sb.length() - 1);

		} catch (Throwable th) {
		}
		return sb.toString();
	}

	@Override
	protected final ExtensionHandle createKey() {
		ExtensionHandle key;

		if (cachedKey == null) {
			key = cachedKey = new LicenseKeyImpl(name, label) {
			};

			try {
				key.setPath(readDmiInfo());
			} catch (Throwable ex) {
			}

			try {
				key.setKey(CpuInfo.getInstance() + "");
			} catch (Throwable th) {
			}

			key.setVersion(System.getProperty("os.name") + "/" + System.getProperty("os.version"));

			List<Hex.HexPair> macs;
			try {
				NetworkInterfaces nifs = new NetworkInterfaces();
				macs = nifs.getInterfaces();
				macs = nifs.getInterfaces();
				for (Hex.HexPair he : macs)
					entries.add(he.toHex());
				key.setOwner(macs + "");
			} catch (Throwable th) {
			}
		} else
			key = cachedKey;

		return key;
	}

	static final class NetworkInterfaces {
		private List interfaces = new ArrayList();

		NetworkInterfaces() {
			// Lines are in the form:
			//		eth1 Link encap:Ethernet HWaddr 00:00:5E:00:53:01
			// First word: interface name; fifth word: hardware address.
			String[] words, hexAlpha;
			byte[] rawAddr;

			try {
				for (String line : SerializationHelper.runCommandFiltered("/sbin/ifconfig", new String[] { "HWaddr" }).split("\n")) {
					words = line.split("\\s+");
					if (words.length != 5)
						continue;
					hexAlpha = words[4].split(":");
					if (hexAlpha.length == 6) {
						rawAddr = new byte[6];
						for (int i = 0; i < 6; i++)
							rawAddr[i] = (byte) Integer.parseInt(hexAlpha[i], 16);
						InterfaceEntry ne = new InterfaceEntry(words[0], rawAddr);
						interfaces.add(ne);
						try {
							line = SerializationHelper.runCommand("/sbin/iwconfig " + words[0]);
							if (line.contains("Access Point:"))
								ne.wireless = true;
							else if (line.contains("no wireless"))
								ne.wireless = false;
						} catch (Throwable th) {
						}
					}
				}
			} catch (Throwable th) {
			}
		}

		final class InterfaceEntry extends Hex.HexPair {
			private Boolean wireless;

			InterfaceEntry(String name, byte[] address) {
				super(name, address);
			}

			@Override
			public String toString() {
				return super.toString() + (wireless == null ? ":?" : (wireless ? ":wireless" : ":wire"));
			}
		}

		final List getInterfaces() {
			return interfaces;
		}
	}

	static final class CpuInfo {
		private String modelName, vendorId, processor, fpu;

		public final String toString() {
			return modelName + '|' + vendorId + '|' + processor + '|' + fpu;
		}

		public final boolean equals(Object obj) {
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;

			if (obj.hashCode() == hashCode())
				return true;

			return false;
		}

		public final int hashCode() {
			return toString().hashCode();
		}

		private static CpuInfo instance = null;

		public static CpuInfo getInstance() {
			if (instance == null) {
				try {
					instance = new CpuInfo();
					CpuInfo v = instance;
					for (String ln : SerializationHelper.runCommand("cat /proc/cpuinfo").split("\n")) {
						if (ln.startsWith("model name") && (v.modelName == null))
							v.modelName = ln;
						else if (ln.startsWith("vendor_id") && (v.vendorId == null))
							v.vendorId = ln;
						else if (ln.startsWith("fpu") && (v.fpu == null))
							v.fpu = ln;
						else if (ln.startsWith("processor"))
							v.processor = ln;
					}
				} catch (Throwable th) {
				}
			}
			return instance;
		}
	}
}
