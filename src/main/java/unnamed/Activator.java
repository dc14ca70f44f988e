/*
 * Runs one activation round trip for an extension. It collects the stored activation key, a time
 * field from the previously stored server reply, a stored four-byte value, the verified license
 * key text and a hash of the serialized record into a map, then posts the map to the license
 * server. A 200 reply replaces the stored checksum, its integer field is returned, and its status
 * byte goes to the subclass's handleStatus. Every failure goes through fail, which throws
 * LicmanException and, except when the request map cannot be serialized, first deletes the stored
 * checksum.
 */
package unnamed;

import com.ixsavio.lib.http.HttpRequest;
import com.ixsavio.lib.ser.SerializationHelper;
import com.ixsavio.lib.ser.SimpleMapSerializer;
import com.ixsavio.licman.LicmanException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class Activator
{
    /**
     * Receives the status byte of a successful reply, after the stored license may already have
     * been cleared for it.
     */
    protected abstract void handleStatus(byte a_status);

    /**
     * Always throws, so code after a call runs only when no error occurred; msg is the extension
     * name whose checksum is deleted.
     */
    private static void fail(String msg, LicmanException.ERROR a_failureLevel, Throwable a_rootException, boolean a_removeChecksums) throws LicmanException
    {
        if(a_removeChecksums == true)
            LicenseFileStore.deleteChecksum( msg );
        throw new LicmanException(a_failureLevel,a_rootException);
    }

    /**
     * Reads the stored value, creating one when reading fails, and returns null if both fail;
     * needs at least four bytes. Bytes 0x01,0x02,0x03,0x04 combine big-endian to 16909060, and the
     * masks strip the sign extension of negative bytes.
     */
    private static Integer readStoredInt(String a_extension)
    {
        Integer theInteger = null;
        byte[] byteArray = null;
        try
        {
            byteArray = LicenseFileStore.readRandomSeed(a_extension);
        }
        catch (IOException ioe)
        {
            try
            {
                byteArray = LicenseFileStore.writeRandomSeed(a_extension);
            }
            catch (IOException ex)
            {
            }
        }

        if(byteArray != null)
        theInteger = ( ( ( ( byteArray[ 0 ] << 24 ) & 0xFF000000 ) | ( ( byteArray[ 1 ] << 16 ) & 0x00FF0000 ) | ( ( byteArray[ 2 ] << 8 ) & 0x00FF00 ) | ( byteArray[ 3 ] & 0xFF ) )  );

        return theInteger;
    }

    public final Integer activate(String a_product, String a_extension, String licman_url) throws LicmanException
    {
        String activationKey;
        byte[] checksum;
        Object time;

        Map<String, Object> map = new HashMap<String, Object>();

        try
        {
            // The null assignment only satisfies definite assignment, since fail always throws.
            activationKey = LicenseFileStore.readActivationKey(a_extension);
        }
        catch (IOException ioe)
        {
            activationKey = null;
            fail ( a_extension, LicmanException.ERROR.EXTENSION_NOT_INSTALLED, ioe, true );
        }

        try
        {
            Map<String, Object> checksumMap ;

            // The checksum is the raw previous server reply saved further down; if it cannot be
            // read, time is sent as null instead of failing.
            checksum = LicenseFileStore.readChecksum(a_extension);

            checksumMap = (Map<String, Object>) SimpleMapSerializer.deserialize( checksum );

            time = checksumMap.get("");
            Object random = checksumMap.get("");

            if(time != null && random != null)
            {
                // type checks only; a mismatch is ignored
                try
                {
                    ((Long) time).longValue();
                    ((Integer) random).intValue();
                    System.currentTimeMillis();
                }
                catch (Exception e)
                {
                }
            }
        }
        catch (IOException e)
        {
            time = null;
        }

        map.put("", activationKey);
        map.put("", time);
        map.put("", readStoredInt(a_extension));
        try
        {
            ExtensionHandle handle;
            // The map gets the verified handle's text, or null when the stored owner does not
            // verify; a read error on the owner aborts with EXTENSION_INSTALL_ERROR.
            map.put("", (handle = SerializationHelper.getLicenceFactory ( ).createRecord(a_product, activationKey).findValidKey(LicenseFileStore.readLicenseOwner(a_extension))) == null ? null : handle.toString());
        }
        catch (IOException e)
        {
            fail ( a_extension, LicmanException.ERROR.EXTENSION_INSTALL_ERROR, e, true );
        }

        LicenseKeyImpl.KeyData keyData;
        // Passing true ignores the owner field, so the hash covers only the first five fields; 0
        // is sent when the serialized record has fewer than six fields.
        map.put("", (keyData = LicenseKeyImpl.KeyData.parse ( SerializationHelper.getLicenceFactory ( ).createRecord(a_product, activationKey).serialize(), true )) == null ? 0 : keyData.computeHash());




        // Both timeouts are two minutes (2 * 60 * 1000 ms).
        HttpRequest httpRequest = new HttpRequest(licman_url);
        httpRequest.setConnectTimeout(m_Timeout);
        httpRequest.setReadTimeout(m_Timeout);
        byte[] POST ;
        POST = null;


        try
        {
            // Unlike the other failures, a serialization error keeps the stored checksum.
            POST = SimpleMapSerializer.serialize(map, 0);
        }
        catch (IOException e)
        {
            fail ( a_extension, LicmanException.ERROR.EXTENSION_INSTALL_ERROR, e, false );
        }

        try
        {
            // Network errors become LICENSE_SERVER_CONNEXION_FAIL and remove the stored checksum.
            httpRequest.postBytes ( POST );
        }
        catch (IOException e)
        {
            fail ( a_extension, LicmanException.ERROR.LICENSE_SERVER_CONNEXION_FAIL, e, true );
        }

        Map<String, Object> responseMap;

        Integer r = null;
        // Any status other than 200 skips all reply handling and returns null without touching
        // stored files.
        if(httpRequest.getResponseCode() == 200)
        {
            byte[] POSTRESPONSE = httpRequest.getResponseBody();

                responseMap = null;
                try
                {
                    // keeps the IOException handler below compilable
                    if (false) throw new IOException();

                    responseMap = (Map<String, Object>) SimpleMapSerializer.deserialize(POSTRESPONSE);

                    Object random2;

                    // r stays null when the field is missing or not an Integer.
                    if((random2 = responseMap.get("")) instanceof Integer)
                        r = (Integer) random2;

                }
                catch (IOException e)
                {
                    fail ( a_extension, LicmanException.ERROR.EXTENSION_NOT_INSTALLED, e, true );
                }


                try
                {
                    // The raw reply replaces the checksum, so the next activation reads its time
                    // field from this reply.
                    LicenseFileStore.writeChecksum(a_extension, POSTRESPONSE);
                }
                catch(IOException io)
                {
                    fail ( a_extension, LicmanException.ERROR.EXTENSION_INSTALL_ERROR, io, true );
                }

                Byte status;
                try
                {
                    // keeps the IOException handler below compilable
                    if (false) throw new IOException();

                    status = (Byte) responseMap.get("");
                    if(status != null)
                    {
                    // Any set bit other than bit 6 (0x40) clears the license: 0x40 or 0 keep it,
                    // 0x41 or 0x01 clear it; handleStatus runs in both cases.
                    if(    ( status.byteValue() & ~(0x1 << 6))
                                        != 0   )
                        LicenseFileStore.clearLicense ( a_extension );

                        handleStatus(status.byteValue());
                    }
                }
                catch (IOException e)
                {
                    fail ( a_extension, LicmanException.ERROR.EXTENSION_INSTALL_ERROR, e, true );
                }

        }
    return r;
    }

    /**
     * Applied in milliseconds to both the connect and the read timeout.
     */
    private int m_Timeout = 2 * 60 * 1000;
}
