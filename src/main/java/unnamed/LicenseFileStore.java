/*
 * Stores licensing state as small files in a root directory, falling back to the platform base
 * directory when the root is null: ak holds the activation key, li the serialized license, ch a
 * checksum, rd a random seed. The parsed license is kept in a static cache that writeLicense
 * replaces and the read methods fill on first use. loadExtensionBytes ties these together,
 * returning the decrypted payload only after key verification; clearLicense removes the li and
 * DEX_FILE_NAME files.
 */
package unnamed;

import com.ixsavio.lib.crypt.CryptService;
import com.ixsavio.lib.ser.SerializationHelper;
import com.ixsavio.licman.LicmanException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public abstract class LicenseFileStore {

    /**
     * dex file path name.
     */
    public static final String DEX_FILE_NAME = com.ixsavio.lib.util.SystemInfo.usesDexFormat() ? "i0.dex" : "i0";

    protected static final String baseDirectory = com.ixsavio.lib.util.SystemInfo.getBaseDirectory() + File.separatorChar;

    /**
     * Shared by all static methods and never reset in this class, so once filled, later reads
     * ignore changes to the li file until writeLicense replaces it.
     */
    private static com.ixsavio.licman.License cachedLicense;

    public static String readActivationKey(String rootDirectory) throws IOException {
        byte[] buf = readFile(rootDirectory, "ak");
        return new String(buf);
    }

    /**
     * @return null if the stored license can't be read
     */
    public static String readLicenseSerial(String rootDirectory) throws IOException {
        // Parses only when nothing is cached; if fromBytes yields null, the next call tries the
        // file again.
        if(cachedLicense == null) {
            cachedLicense = com.ixsavio.licman.License.fromBytes(readFile(rootDirectory, "li"));
        }
        return cachedLicense == null ? null : cachedLicense.getSerial();
    }

    public static byte[] readChecksum(String rootDirectory) throws IOException {
        return readFile(rootDirectory, "ch");
    }

    public static void deleteChecksum(String rootDirectory) {
        new File(rootDirectory, "ch").delete();
    }

    public static byte[] readRandomSeed(String rootDirectory) throws IOException {
        return readFile(rootDirectory, "rd");
    }

    public static String readLicenseOwner(String rootDirectory) throws IOException {
        if(cachedLicense == null) {
            cachedLicense = com.ixsavio.licman.License.fromBytes(readFile(rootDirectory, "li"));
        }
        return cachedLicense == null ? null : cachedLicense.getOwner();
    }

    private static byte[] readFile(String rootDirectory, String file) throws IOException {
        if(rootDirectory == null) rootDirectory = baseDirectory;
        InputStream is = null;
        try {
            File f = new File(rootDirectory, file);
            is = new FileInputStream(f);
            // The buffer length comes from available() on the freshly opened stream, and readFully
            // then fills it.
            byte[] data = new byte[is.available()];
            SerializationHelper.readFully(data, is, false);
            return data;
        } finally {
            if(is != null) is.close();
        }
    }

    protected static void writeActivationKey(String rootDirectory, String ak) throws IOException {
        writeFile(rootDirectory, "ak", ak.getBytes(com.ixsavio.lib.util.Charsets.DEFAULT));
    }

    public static void writeChecksum(String rootDirectory, byte[] cs) throws IOException {
        writeFile(rootDirectory, "ch", cs);
    }

    /**
     * Makes four bytes with java.util.Random, stores them in rd and returns the same array to the
     * caller.
     */
    public static byte[] writeRandomSeed(String rootDirectory) throws IOException {
        byte[] seed = new byte[4];
        Random r = new Random();
        r.nextBytes(seed);
        writeFile(rootDirectory, "rd", seed);
        return seed;
    }

    protected static void writeLicense(String rootDirectory, com.ixsavio.licman.License l) throws IOException {
        // The cache is set before writing, so it holds the new license even if the file write then
        // fails.
        cachedLicense = l;
        writeFile(rootDirectory, "li", com.ixsavio.licman.License.toBytes(l));
    }

    private static void writeFile(String rootDirectory, String file, byte[] content) throws IOException {
        if(rootDirectory == null) rootDirectory = baseDirectory;
        OutputStream os = null;
        try {
            File f = new File(rootDirectory, file);
            os = new FileOutputStream(f);
            os.write(content);
        } finally {
            if(os != null) os.close();
        }
    }

    /**
     * Any throwable along the way becomes the cause of an EXTENSION_NOT_INSTALLED exception.
     */
    public static byte[] loadExtensionBytes(String product, String rootDirectory) throws LicmanException {
        Throwable cause = null;
        try {
            String key = readActivationKey(rootDirectory);
            if(cachedLicense == null) {
                cachedLicense = com.ixsavio.licman.License.fromBytes(readFile(rootDirectory, "li"));
            }
            byte[] bytes = cachedLicense.getPayload();
            String owner = cachedLicense.getOwner();
            // The license owner string is passed to decrypt with the payload and, below, used as
            // the passphrase for verifyKey.
            bytes = CryptService.AesDecryptor.getInstance().decrypt(bytes, owner);
            ExtensionRecord record = SerializationHelper.getLicenceFactory().createRecord(product, key);
            record.setOwner(owner);
            // The handle is built from the product and the serial of a fresh record created from
            // the stored activation key.
            ExtensionHandle lk = LicenseKeyImpl.create(product, record.getSerial());
            // If verification fails nothing is thrown inside the try, so cause stays null and the
            // exception below has no cause.
            if(lk.verifyKey(owner)) {
                lk.setPayload(bytes);
                return bytes;
            }
        } catch(Throwable thr) {
            cause = thr;
        }
        if(cause != null) {
            throw new LicmanException(LicmanException.ERROR.EXTENSION_NOT_INSTALLED, cause);
        } else {
            throw new LicmanException(LicmanException.ERROR.EXTENSION_NOT_INSTALLED);
        }
    }

    private static void deleteFile(String rootDirectory, String file) {
        if(rootDirectory == null) rootDirectory = baseDirectory;
        File f = new File(rootDirectory, file);
        f.delete();
    }

    /**
     * Leaves ak, ch and rd in place and does not clear the cached license.
     */
    public static void clearLicense(String rootDirectory) {
        deleteFile(rootDirectory, "li");
        deleteFile(rootDirectory, DEX_FILE_NAME);
    }
}
