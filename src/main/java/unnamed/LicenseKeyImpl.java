/*
 * Builds and checks license keys of eight dash-separated base-36 segments and turns them into an
 * XOR byte key. A key is a scrambled timestamp segment, six segments hashed from the KeyData
 * fields seeded by that timestamp, and a last segment hashed from everything before it. verifyKey
 * checks that last hash, then decodes the given key, a key generated from this object's KeyData
 * and a default key from empty KeyData, and accepts when, among segments differing from the
 * default, the first equals the given key's. The first verification that reaches the comparison
 * fixes keyValues, which toKeyBytes expands into the bytes setPayload XORs over a buffer.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public abstract class LicenseKeyImpl implements ExtensionHandle
{

    /**
     * Static and built by the first instance that needs it, so its timestamp and its product-based
     * filler segments come from that instance.
     */
    private static String       defaultKey;
    /**
     * Generated from keyData on the first verifyKey call; later setter changes to keyData do not
     * regenerate it.
     */
    private String              cachedKey;
    /**
     * Decoded segment values of the generated key, set once; index 7 holds segment 1's value.
     */
    private long[]              keyValues;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("");
    private String              timestamp;

    private String              product;
    private LicenseKeyImpl.KeyData keyData = new LicenseKeyImpl.KeyData();
    private String activationKey;


    public LicenseKeyImpl(String a_product, String a_activationKey)
    {   
        product = a_product;
        activationKey = a_activationKey;
        
        timestamp = dateFormat.format(new Date());

        // Text longer than nine characters loses its first character; generateKey substitutes 1
        // when the result does not parse to a positive number.
        if( timestamp.length() > 9 )
        timestamp = timestamp.substring( 1 );
    }

    private byte[] toKeyBytes()
    {
        // Forces a verifyKey call when none has run, which is what fills keyValues; count is 0 if
        // keyValues stayed null.
        getKey2();

        int count = keyValues != null ? keyValues.length : 0;
        
        byte[] key = new byte[count<<3];
        
        for(int i=0; i<count; ++i)
            for(int j=0; j<8; ++j)
            {
                // Values are masked to 31 bits, so bytes 0 to 3 of each long are zero and become
                // i+j; for i=0 that gives 0,1,2,3, so key[0] is always 0 here.
                byte b = (byte)(keyValues[i] >> (8*(7-j)) & 0xff);
                key[(i<<3)+j] = b==0 ? (byte)(i+j) : b;
            }

        if( activationKey != null)
        {
            // A leading 127 makes the BigInteger built from these bytes positive and non-zero.
            if(key[0] == 0) key[0] = 127;
            
            try
            {
                // The result is the two's-complement bytes of the product, so its length generally
                // differs from count * 8.
                key =
                    new BigInteger(activationKey.getBytes("UTF-8")).multiply(new BigInteger(key)).toByteArray();
                Log.log("Using activationKey");
            }
            catch (UnsupportedEncodingException ex)
            {
            }
        }
        
        return key;
    }



    @Override
    public final void setPayload(byte[] payload)
    {
        // XORs the payload in place with the key repeated cyclically: a 3-byte key k0,k1,k2
        // applies k0,k1,k2,k0 to a 4-byte payload, and applying it twice restores the input. An
        // empty key leaves the payload unchanged.
        byte[] key = toKeyBytes();
        
        int index  = 0;
        int len    = key.length;
        
        if(len > 0)
            for(int i=0, end=payload.length; i<end; ++i)
            {
                payload[i] ^= key[index++];
                index %= len;
            }
    }

    private String getDefaultKey()
    {
        String result;

        if(defaultKey == null)
            defaultKey = generateKey(new LicenseKeyImpl.KeyData());
        result = defaultKey;
    return result;
    }


    /**
     * Appends six base-36 characters: the string's hash XORed with the fixed constant and the
     * seed, masked to 31 bits, upper-cased and left-padded with zeros. 2^31-1 is "ZIK0ZJ" in base
     * 36, so six digits always suffice. A null field is replaced by the product plus a fixed text
     * cut at a_offset.
     */
    private StringBuilder appendSegment(StringBuilder a_key, String a_string, int a_offset, long a_seed)
    {
        if(a_string == null)
            a_string = product + "examplevendor".substring(a_offset);
        
        long l;
        
        l = a_string.hashCode();
        l ^= 0xfeedc0defeedc0deL;
        l ^= a_seed;
        l &= 0x7FFFFFFF;
        String string = Long.toString(l, 36).toUpperCase();

        for(int i=0, count=6 - string.length(); i < count; ++i)
            a_key.append('0');
        a_key.append(string);
        
        return a_key;
    }

    /**
     * XORing with the same constant and masking undoes generateKey's encoding, returning the
     * original timestamp as decimal text; null when the key is not eight segments or does not
     * parse.
     */
    private static String decodeTimestamp(String a_key)
    {
        String timestamp = null;

        if(a_key != null)
        {
            String[] segments = a_key.split("-");

            if(segments.length == 8)
            {
                try
                {
                    long time = Long.parseLong(segments[0], 36);
                    time ^= 0xfeedc0defeedc0deL;
                    time &= 0x7FFFFFFF;
                    timestamp = String.valueOf(time);
                }
                catch (Exception ex)
                {
                    timestamp = null;
                }
            }
        }
        
    return timestamp;
    }

    /**
     * Recomputes the last segment from the text up to and including the last dash and compares it
     * with the text after that dash; decodeSeed re-encodes the decoded timestamp, so the seed
     * equals the one generateKey used. Any exception yields false.
     */
    private static boolean checkKeyHash(String a_key)
    {
        boolean result;
        
        result = false;
        
        try
        {
            if(a_key != null)
            {
                long time;

                time = decodeSeed(a_key);
                
                int lastDash = a_key.lastIndexOf('-');
                
                if(lastDash > 0)
                {
                    long l;

                    l = a_key.substring(0, lastDash + 1).hashCode();
                    l ^= 0xfeedc0defeedc0deL;
                    l ^= time;
                    l &= 0x7FFFFFFFL;
                    String hash = Long.toString( l, 36 ).toUpperCase();
                    
                    while(hash.length() < 6)
                        hash = "0" + hash;

                    result = hash.equals(a_key.substring(lastDash + 1));
                }
            }
        }
        catch (Exception ex)
        {
        }

    return result;
    }

    private String generateKey(LicenseKeyImpl.KeyData a_data)
    {
        StringBuilder key;
        long encryptedTimestamp;
        String ts;

        key = new StringBuilder();

        encryptedTimestamp = 0;

        try
        {
            // Unparseable or non-positive timestamps become 1, so the seed is never zero from this
            // step.
            encryptedTimestamp = Long.parseLong( timestamp );
        }
        catch(Exception e){}
        if( encryptedTimestamp <= 0)
            encryptedTimestamp  = 1;


        encryptedTimestamp ^= 0xfeedc0defeedc0deL;
        // The masked value is both the first segment's number and the seed for every later
        // segment.
        encryptedTimestamp &= 0x7FFFFFFFL;

        ts = Long.toString(encryptedTimestamp, 36);

        for(int i=0, count=6 - ts.length(); i < count; ++i)
            key.append('0');
        key.append(ts.toUpperCase()).append('-');

        int segmentNumber = 0;

        // toArray always returns six entries, the sixth being the extras list's text or null.
        String[] keySegments = a_data.toArray();
        
        for(int i=0; i<6; ++i, ++segmentNumber)
            appendSegment( key, keySegments[i], segmentNumber, encryptedTimestamp).append('-');
        
        // Hashes the whole prefix including its trailing dash, exactly the text checkKeyHash
        // recomputes.
        appendSegment( key, key.toString(), 0, encryptedTimestamp);
        
    return key.toString();
    }

    
    /**
     * Returns null when there is no activation key or it has fewer than six backtick-separated
     * fields; otherwise the key takes its KeyData, owner extras included, from that string.
     */
    public static ExtensionHandle create(String a_product, String a_activationKey)
    {
        LicenseKeyImpl key = null;
        LicenseKeyImpl.KeyData kdata;

        if(a_activationKey != null)
        {
            kdata = LicenseKeyImpl.KeyData.parse(a_activationKey, false);
            
            if(kdata != null)
            {
                key = new SimpleLicenseKey(a_product, a_activationKey);
                key.setState(kdata);
            }
        }
        
        return key;
    }
                
    private String getKey2()
    {
        if( cachedKey == null)
            verifyKey(getDefaultKey());

        return cachedKey;
    }
    
    @Override
    public String toString()
    {
        return getKey2();
    }

    @Override
    public final String getPath()
    {
        return keyData.segment2;
    }

    @Override
    public final void setPath(String a_path)
    {
        keyData.segment2 = a_path;
    }

    @Override
    public final String getKey()
    {
        return keyData.segment1;
    }

    @Override
    public final void setKey(String a_key)
    {
        keyData.segment1 = a_key;
    }

    @Override
    public final String getProduct()
    {
        return keyData.segment3;
    }

    @Override
    public final void setProduct(String a_product)
    {
        keyData.segment3 = a_product;
    }

    @Override
    public final String getServer()
    {
        return keyData.segment4;
    }

    @Override
    public final void setServer(String a_server)
    {
        keyData.segment4 = a_server;
    }

    @Override
    public final String getVersion()
    {
        return keyData.segment5;
    }

    @Override
    public final void setVersion(String a_version)
    {
        keyData.segment5 = a_version;
    }

    @Override
    public final boolean verifyKey(String a_key)
    {
        boolean result;

        result = false;
        
        if(a_key != null)
        {
            boolean test;
            
            if(cachedKey == null)
            {
                cachedKey = generateKey(keyData);

            }
            
            test = checkKeyHash(a_key);
            
            if(test == true)
            {
                String[] segments = cachedKey.split("-");
                String[] keySegments;
                String[] defaultSegments;
                long[] untransformedValues;
                long[] keyValues2;
                long[] defaultValues;
                long seed;

                keySegments = a_key.split("-");

                defaultSegments = getDefaultKey().split("-");

                // All three keys must have eight segments, otherwise the result stays false.
                if(segments.length == 8 && keySegments.length == 8 && defaultSegments.length == 8)
                {

                    seed = decodeSeed(cachedKey);
                    long keySeed = decodeSeed(a_key);
                    long defaultTimeStamp = decodeSeed(getDefaultKey());

                    untransformedValues = new long[8];
                    keyValues2 = new long[8];
                    defaultValues = new long[8];

                    for(int i=0; i<8; ++i)
                    try
                    {
                        // Undoing each key's own seed leaves the masked field hashes, so keys made
                        // at different times compare equal when their fields match; segment 0
                        // always decodes to the masked constant.
                        untransformedValues[i] = Long.parseLong(segments[i], 36) ^ 0xfeedc0defeedc0deL ^ seed;
                        untransformedValues[i] &= 0x7FFFFFFFL;

                        keyValues2 [ i ] = Long.parseLong ( keySegments[ i ], 36 ) ^ 0xfeedc0defeedc0deL ^ keySeed;
                        keyValues2 [ i ] &= 0x7FFFFFFFL;

                        defaultValues [ i ] = Long.parseLong ( defaultSegments[ i ], 36 ) ^ 0xfeedc0defeedc0deL ^ defaultTimeStamp;
                        defaultValues [ i ] &= 0x7FFFFFFFL;
                    }
                    catch(Exception e){break;}

                    // Filled once from the generated key, whatever the final result.
                    if(keyValues == null)
                    {
                        keyValues = untransformedValues;
                        keyValues[7]=untransformedValues[1];
                    }
                    int xorHit;
                    xorHit = 0;

                    // segments that differ from the default key must match the given key
                    for(int i=1; i<7; ++i)
                        if(untransformedValues[i] != defaultValues[i])
                        {
                            // The loop stops at the first differing segment that disagrees, so
                            // xorHit > 0 means the first segment differing from the default
                            // matched: if only segment 3 differs and matches, xorHit is 3. A
                            // generated key equal to the default in segments 1 to 6 gives 0 and
                            // rejects every key.
                            if(untransformedValues[i] != keyValues2[i])
                                break;
                            xorHit = i;
                        }

                    new StringBuilder("Comparing: ")
                        .append(a_key)
                        .append("")
                        .append(cachedKey)
                        .append(" hit=").append(xorHit)
                        .append(" default key = ")
                        .append(defaultKey);
                    
                    result = (xorHit > 0) ? true : false;
                    
                }
            }
        }
        
    return result;
    }

    /**
     * Returns 0 when the key's timestamp cannot be decoded.
     */
    private static long decodeSeed(String a_key)
    {
        long seed;

        seed = 0;
        
        String timestamp = decodeTimestamp(a_key);

        try
        {
            seed = Long.parseLong(timestamp);
            seed ^= 0xfeedc0defeedc0deL;
            seed &= 0x7FFFFFFFL;
        }
        catch(Exception ex)
        {
        }
        
    return seed;
    }
    

    @Override
    public final String getOwner()
    {
        return keyData.getExtrasString();
    }

    @Override
    public final void setOwner(String a_owner)
    {
        // setOwner("[a,b]") stores the list [a, b], and getOwner then returns "[a, b]" with a
        // space, which parses back to "a" and " b".
        keyData.extras = LicenseKeyImpl.KeyData.parseExtras(a_owner);
    }

    @Override
    public final void setState(LicenseKeyImpl.KeyData a_data)
    {
        keyData =  a_data;
    }


    /**
     * Holds five text fields and an owner list; segment1 to segment5 back the key, path, product,
     * server and version accessors, in the order serialize writes them.
     */
    public static final class KeyData
    {
        private String segment1;
        private String segment2;
        private String segment3;
        private String segment4;
        private String segment5;
        private List extras;

        private KeyData(String a_s1, String a_s2, String a_s3, String a_s4, String a_s5, List a_owner)
        {
            segment1 = a_s1;
            segment2 = a_s2;
            segment3 = a_s3;
            segment4 = a_s4;
            segment5 = a_s5;
            extras   = a_owner;
        }

        public KeyData()
        {
        }

        public final String[] toArray()
        {
            return new String[]{segment1, segment2, segment3, segment4, segment5, extras == null ? null : extras.toString()};
        }

        public final int computeHash()
        {
            // Null fields contribute "null"; extras are not part of the hash.
            return (segment1 + segment2 + segment3 + segment4 + segment5).hashCode();
        }

        static List parseExtras(String a_lastSegment)
        {
            List extras;
            
            extras = null;
            
            if(a_lastSegment != null)
            {
                // Only one bracket is stripped at each end, and a text without brackets is split
                // as it is.
                if(a_lastSegment.startsWith("["))
                    a_lastSegment = a_lastSegment.substring(1);
                if(a_lastSegment.endsWith("]"))
                    a_lastSegment = a_lastSegment.substring(0, a_lastSegment.length() - 1);

                extras = Arrays.asList(a_lastSegment.split(","));
            }
            
        return extras;
        }

        /**
         * Splits on backticks, needs at least six fields and ignores any beyond six; a literal
         * "null" field becomes null. split drops trailing empty strings, so a record whose owner
         * field is empty has five parts and yields null.
         */
        public static KeyData parse(String a_key, boolean a_skipLastSegment)
        {
            KeyData kdata;
            
            kdata = null;
            
            if(a_key != null)
            {
                String[] segments = a_key.split("`");

                if(segments.length >= 6)
                {
                    for(int i=0; i<6; ++i)
                        if("null".equals(segments[i]))
                            segments[i] = null;

                    List extras;

                    if(a_skipLastSegment == false)
                        extras = parseExtras(segments[5]);
                    else
                        extras = null;
                    
                    kdata = new KeyData(
                        segments[0], segments[1], segments[2],
                        segments[3], segments[4], extras
                    );
                }
            }

        return kdata;
        }

        @Override
        public String toString()
        {
        return segment1 + "" + segment2 + "" + segment3 + "" + segment4 + "" + segment5 + "" + (extras == null ? null : extras.toString());
        }

        public final String getExtrasString()
        {
            String extrasString;

            extrasString = null;
            
            if(extras != null)
                extrasString = extras.toString();
            
        return extrasString;
        }
    }
}
