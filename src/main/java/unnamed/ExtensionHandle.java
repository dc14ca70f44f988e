/*
 * Handle on one licensed extension: it checks a passphrase with verifyKey, receives the decrypted
 * payload, and carries path, key, server, product, version, owner and a LicenseKeyImpl.KeyData
 * state.
 */
package unnamed;

public interface ExtensionHandle {

    boolean verifyKey(String passphrase);

    /**
     * Set the decrypted payload bytes.
     */
    void setPayload(byte[] payload);

    String getPath();

    String getKey();

    void setPath(String path);

    void setKey(String key);

    void setServer(String server);

    void setProduct(String product);

    void setVersion(String version);

    void setOwner(String owner);

    String getProduct();

    String getServer();

    String getVersion();

    String getOwner();

    void setState(LicenseKeyImpl.KeyData state);

}
