/*
 * Formats a named byte array as uppercase two-digit hex pairs joined by colons: name "id" with
 * bytes {0x0A, 0xFF} gives "id:0A:FF" from toString and "0A:FF" from toHex.
 */
package unnamed;

public abstract class Hex
{
    public static class HexPair
    {
        private String name;
        private byte[] bytes;

        public HexPair(String a_name, byte[]  a_bytes)
        {
            name = a_name;
            bytes = a_bytes;
        }

        @Override
        public String toString()
        {
            byte[] byteArray = bytes;

            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < byteArray.length; i++)
            {

                    hexString.append(String.format("%02X:", byteArray[i]));
            }

            StringBuilder s;
            // The substring drops the trailing colon; an empty array gives end index -1, so
            // substring throws StringIndexOutOfBoundsException.
            return name + ':' + ( s = hexString ).substring( 0, s.length() - 1);
        }

        public final String toHex()
        {
            byte[] byteArray = bytes;

            // A null array yields null here rather than an exception.
            if(bytes != null)
            {
                StringBuilder hexString = new StringBuilder();
                for (int i = 0; i < byteArray.length; i++)
                {

                    hexString.append ( String.format ( "%02X:", byteArray[ i ] ) );
                }

                StringBuilder s;
                return ( s = hexString ).substring ( 0, s.length() - 1 ).toString ( );
            }

            return null;
        }
    }
}
