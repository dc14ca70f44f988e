package unnamed;

import com.ixsavio.spi.SpiException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Finds the implementation of a service interface. If more than one implementation is returned,
 * only the first one is used. {@link #get(Class)} caches the instance, {@link #create(Class)} does not.
 */
public class ServiceLocator
{
	/**
	 * Holds one instance per interface class, filled only by get().
	 */
	private static final Map cache = new HashMap();

	
	public static Object get(Class intf){
		return (lookup(intf, true));
	}

	
	public static Object create(Class intf){
		return (lookup(intf, false));
	}

	
	/**
	 * An SpiException passes through unchanged. Other failures are logged and rewrapped keeping
	 * only their message. Finding no provider is also an SpiException.
	 */
	private static Object lookup(Class intf, boolean cached){
		Object out;

		out = null;

		if(cached){
			out = cache.get(intf);
		}

		if(out == null){
			try{
				Iterator it = SpiLoader.loadProviders(intf).iterator();
				if(it.hasNext()){
					out = it.next();
					if(cached){
						cache.put(intf, out);				
					}
				}
			}
			catch(SpiException ex){
				throw ex;
			}
			catch(Exception ex){
				Logger.getLogger(ServiceLocator.class.getName()).log(Level.SEVERE, null, ex);
				throw new SpiException(ex.getMessage());
			}
		}

		if(out == null){
			throw new SpiException("No implementation for " + intf);
		}

		return out;
	}	
}
