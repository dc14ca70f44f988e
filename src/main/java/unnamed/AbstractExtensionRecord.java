/*
 * Base extension record passing product and activation key up to AbstractLicenseSource.
 */
package unnamed;

public abstract class AbstractExtensionRecord extends AbstractLicenseSource implements ExtensionRecord {

    public AbstractExtensionRecord(String product, String activationKey) {
        super(product, activationKey);
    }

}
