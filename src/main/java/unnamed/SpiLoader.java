/*
 * Reads service implementation class names from every classpath resource META-APP/spi/<interface
 * name> found through the context class loader, one name per non-blank, non-comment line. Each
 * class is checked against the interface and created reflectively, even if its constructor is
 * private. Across all matching resources only one name may appear; a second throws. Any failure,
 * checked or not, is rethrown unchecked.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

/**
 * <p>A simple service-provider loading facility. The implementation class of a service is read from the
 * UTF-8 resource "META-APP/spi/&lt;interface name&gt;"; lines may contain '#' comments. Only one
 * implementation may be declared.</p>
 */
public final class SpiLoader
{
	/**
	 * Shared empty arrays for looking up and calling a no-arg constructor.
	 */
	private static Class[] emptyTypes = new Class[0];
	private static Object[] emptyArgs = new Object[0];


	public static Iterable loadProviders(Class spiNamespace)
	{
		try
		{
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			Enumeration<URL> urls = loader.getResources("META-APP/spi/" + spiNamespace.getName());
			Collection providers = new ArrayList();

			while(urls.hasMoreElements()){
				URL url = urls.nextElement();
				InputStream is = url.openStream();

				try
				{
					BufferedReader r = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					String line;

					while((line = r.readLine()) != null){
						int i = line.indexOf('#');
						if (i >= 0){
							line = line.substring(0, i);
						}
						line = line.trim();

						if(line.length() > 0)
						{
							// The count spans all resources, so two jars that each declare one
							// implementation also fail.
							if(providers.size() > 0){
								throw new IOException("Found more than one implementation for " + spiNamespace);
							}

							try
							{
								Class c = Class.forName(line, true, loader);
								c = c.asSubclass(spiNamespace);
								Object o = instantiate(c);
								providers.add(o);
							}
							catch(Throwable e){
								// A failed load, type check or construction is reported with only
								// the class name; the cause is not attached.
								throw new IOException(line + " cannot be instantiate");
							}

						}
					}
				}
				finally
				{
					is.close();
				}
			}

			return providers;
		}
		catch(Throwable t)
		{
			// rethrows checked exceptions without declaring them
			throw rethrowUnchecked(t);
		}

	}    

	/**
	 * A static nested class is built with its no-arg constructor. An inner class first gets an
	 * enclosing instance built recursively by the same rules, which is passed to its constructor;
	 * a top-level class is built with its no-arg constructor.
	 */
	private static Object instantiate(Class c)
		throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException
	{
		Class eclass = c.getEnclosingClass();
		Object out;

		if(eclass != null){
			if((c.getModifiers() & Modifier.STATIC) != 0){
				Constructor constr = c.getDeclaredConstructor(emptyTypes);
				constr.setAccessible(true);
				out = constr.newInstance(emptyArgs);
			}
			else{
				Object oclass = instantiate(eclass);
				Constructor constr = c.getDeclaredConstructor(eclass);
				constr.setAccessible(true);
				out = constr.newInstance(oclass);
			}
		}
		else{
			Constructor constr = c.getDeclaredConstructor();
			constr.setAccessible(true);
			out = constr.newInstance();        
		}

		return out;
	}

	/**
	 * T is inferred as RuntimeException at the call site and the erased cast lets a checked
	 * exception pass undeclared; it never returns, and the return type lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
		throw (T)t;
	}
}
