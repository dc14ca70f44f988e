package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ixsavio.chronocomp.common.lib.util.OS;
import com.ixsavio.lib.ser.SerializationHelper;
import com.ixsavio.licman.lib.win.Win32MediaFactory;

import org.junit.Test;

/**
 * The key rules the licence check rests on: a key has 8 base-36 segments and ends with its own hash.
 * No valid key is built here.
 */
public class LicenseKeyImplTest {

	private static final String PRODUCT = "SCP30W";

	@Test
	public void verifyKeyRejectsMalformedKeysAndWrongHash() {
		SerializationHelper.setLicenceFactory(OS.isWin() ? Win32MediaFactory.getFactory() : DefaultSystemProbeFactory.getInstance());
		ExtensionRecord record = SerializationHelper.getLicenceFactory().createRecord(PRODUCT, null);
		// the key object the stored-licence check builds (LicenseFileStore.loadExtensionBytes)
		ExtensionHandle key = LicenseKeyImpl.create(PRODUCT, record.getSerial());

		String[] malformed = {
			null, "", "SCP30W",
			"000001-AAAAAA-BBBBBB-CCCCCC-DDDDDD-EEEEEE-FFFFFF",                // 7 segments
			"000001-AAAAAA-BBBBBB-CCCCCC-DDDDDD-EEEEEE-FFFFFF-GGGGGG-HHHHHH",  // 9 segments
			"00000!-AAAA#A-BBBBBB-CCCCCC-DDDDDD-EEEEEE-FFFFFF-GGGGGG",         // not base 36
		};
		for (String k : malformed) {
			assertFalse(k, key.verifyKey(k));
			assertNull(k, record.findValidKey(k));
		}

		// well formed, but the last segment is not the hash of the others
		String wrongHash = "000001-AAAAAA-BBBBBB-CCCCCC-DDDDDD-EEEEEE-FFFFFF-000000";
		assertFalse(key.verifyKey(wrongHash));
		assertNull(record.findValidKey(wrongHash));
		assertFalse(record.findHandle(wrongHash).verifyKey(wrongHash));
	}
}
