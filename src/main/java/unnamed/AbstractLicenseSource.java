/*
 * Hands out a key handle from the subclass's createKey for each operation and delegates
 * verification, serialization and owner updates to that handle. serialize joins the handle's key,
 * path, product, server, version and owner with backticks, the layout KeyData.parse splits on.
 * Each public method calls createKey anew, so whether setOwner affects later calls depends on
 * whether createKey returns the same handle each time.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractLicenseSource implements ExtensionRecord
{
    protected final String name;
    protected final String label;
    protected ExtensionHandle license;

    protected List entries = new ArrayList<>();

    public AbstractLicenseSource(String a_name, String a_label)
    {    
        this.name = a_name;
        this.label = a_label;
    }

    
    @Override
    public final ExtensionHandle findValidKey(String a_key)
    {
        ExtensionHandle key;
        
        key = null;
        
        key = createKey();
        
        // A failed check returns null, not the unverified handle.
        if(!key.verifyKey(a_key) ) key = null;    
    return key;
    }

    
    protected abstract ExtensionHandle createKey();
    
    @Override
    public final String serialize()
    {    
        ExtensionHandle lk;
        StringBuilder serialiser;

        lk = createKey();
        
        serialiser = new StringBuilder();
        
        // A null field appends the text "null", which KeyData.parse turns back into null.
        serialiser.append(lk.getKey()).append('`');
        serialiser.append(lk.getPath()).append('`');
        serialiser.append(lk.getProduct()).append('`');
        serialiser.append(lk.getServer()).append('`');
        serialiser.append(lk.getVersion()).append('`');
        serialiser.append(lk.getOwner());
        
    return serialiser.toString();
    }

    @Override
    public final String getSerial()
    {
        return serialize();
    }

    @Override
    public final void setOwner(String a_owner)
    {
        createKey().setOwner(a_owner);
    }

    @Override
    public final ExtensionHandle findHandle(String a_key)
    {
        return createKey();
    }
}
