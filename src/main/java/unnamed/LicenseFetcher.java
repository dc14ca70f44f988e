/*
 * Fetches a license with one GET request whose single parameter is the extension name and license
 * key, joined by a comma and Base64-encoded. A 200 body is parsed into a License; any other
 * status, or a null key, returns null. Every exception, parse errors included, is rethrown as
 * LICENSE_SERVER_CONNEXION_FAIL.
 */
package unnamed;

import com.ixsavio.lib.http.HttpRequest;
import com.ixsavio.lib.util.Base64Coder;
import com.ixsavio.lib.util.Charsets;
import com.ixsavio.licman.License;
import com.ixsavio.licman.LicmanException;

public final class LicenseFetcher
{ 
    
    public static License fetchLicense(String a_extension, String a_licenseKey, String a_url) throws LicmanException
    {
        License license = null;
        
        if (a_licenseKey != null)
        {
            try
            {
                HttpRequest httpRequest = new HttpRequest(a_url);
                
                String nonce = a_extension + ',' + a_licenseKey;
                                
                // URL-safe form of the Base64 text
                nonce = Base64Coder.encode(nonce.getBytes(Charsets.DEFAULT))
                    .replace('+', '-').replace('/', '.');
                
                // Padding '=' becomes '_'; for example the bytes "ab" encode to "YWI=" and are
                // sent as "YWI_".
                nonce = nonce.replace('=', '_');

                httpRequest.addParam("", nonce);
                
                httpRequest.sendGet();
                
                
                if (httpRequest.getResponseCode() == 200)
                {
                    license = License.parse(httpRequest.getResponseBody());
                    
                }
            }
            catch (Throwable t)
            {
                
                throw new LicmanException(LicmanException.ERROR.LICENSE_SERVER_CONNEXION_FAIL, t);
            }
        }
        
        return license;
    }
    
    /**
     * Created on the first getInstance call; fetchLicense is static and does not use it.
     */
    private static LicenseFetcher INSTANCE;
    
    LicenseFetcher()
    {
    }
    
    public static LicenseFetcher getInstance()
    {
        if (INSTANCE == null)
            INSTANCE = new LicenseFetcher();
        
        return INSTANCE;
    }
    
    
}
