package unnamed;

import com.ixsavio.lib.ser.SerializationHelper;
import com.ixsavio.licman.LicmanException;

import java.io.IOException;

public class ExtensionLoader extends LicenseFileStore {

    /**
     * Recupera una licencia ya instalada
     *
     * @param product                    product
     * @param licenseDirectory           license directory
     * @return a ClassLoader for the installed extension
     * @throws LicmanException on errors
     */
    public static ClassLoader loadExtension(String product, String licenseDirectory)
            throws LicmanException {
        // Any I/O error while reading the decrypted bytes as a jar is reported as
        // EXTENSION_NOT_INSTALLED, the same as missing files.
        try {
            return new JarClassLoader(loadExtensionBytes(product, licenseDirectory));
        } catch(IOException e) {
            throw new LicmanException(LicmanException.ERROR.EXTENSION_NOT_INSTALLED, e);
        }
    }

    /**
     * Activa/Guarda una activation key validada.
     *
     * @return a ClassLoader if successfully activated and installed.
     * @throws LicmanException on error or if the activation key is invalid
     */
    public static ClassLoader activate(String product, String ak, String version, String licenseDirectory)
            throws LicmanException {
        ExtensionRecord rec = SerializationHelper.getLicenceFactory().createRecord(product, ak);
        String serial = rec.getSerial();
        // The serial comes from a record built from this key. A null license from the fetcher
        // means the key was rejected.
        com.ixsavio.licman.License lic = LicenseFetcher.getInstance().fetchLicense(ak, serial, version);
        if(lic != null) {
            try {
                // The license is written before the key. If the key write fails, the license file
                // stays and the call reports EXTENSION_INSTALL_ERROR.
                writeLicense(licenseDirectory, lic);
                writeActivationKey(licenseDirectory, ak);
            } catch(IOException e) {
                throw new LicmanException(LicmanException.ERROR.EXTENSION_INSTALL_ERROR, e);
            }
            // Reloading from disk runs the stored files through the same checks as an already
            // installed extension.
            return loadExtension(product, licenseDirectory);
        } else {
            throw new LicmanException(LicmanException.ERROR.INVALID_ACTIVATION_KEY);
        }
    }

}
