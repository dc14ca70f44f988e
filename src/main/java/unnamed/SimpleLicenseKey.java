/*
 * Concrete LicenseKeyImpl with no behaviour of its own, created by LicenseKeyImpl.create.
 */
package unnamed;

final class SimpleLicenseKey extends LicenseKeyImpl
{
    SimpleLicenseKey(String a_product, String a_activationKey)
    {
        super(a_product, a_activationKey);
    }
}
