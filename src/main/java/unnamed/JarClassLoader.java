/*
 * Holds every non-directory entry of an in-memory jar in a map and serves classes and resources
 * from it, trying its own entries before delegating to the parent loader.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * Los contenidos de un jar, cargados en memoria para poder usarlos como un classLoader.
 */
public final class JarClassLoader extends ClassLoader {

    /**
     * Classes are keyed by dotted name without the .class suffix, other entries by their raw jar
     * path; values are the entry bytes.
     */
    private final Map entries = new HashMap();
    
    public JarClassLoader(byte[] data) throws IOException {
        JarInputStream jar = new JarInputStream(new ByteArrayInputStream(data));
        JarEntry entry;
        String name;
        int i;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while((entry = jar.getNextJarEntry()) != null) {
            if(entry.isDirectory()) continue;
            name = entry.getName();
            // Copies the current entry byte by byte until it ends; the one buffer is reset after
            // each put so entries never run together.
            while((i = jar.read()) != -1) {
                baos.write(i);
            }
            if(name.endsWith(".class")) {
                name = name.replace('/', '.'); 
                // Six is the length of ".class", so a/b/C.class becomes a.b.C.
                name = name.substring(0, name.length() - 6);
            }
            entries.put(name, baos.toByteArray());
            baos.reset();
        }
    }
    
    public final Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Class clazz = findLoadedClass(name);
        if(clazz != null) return clazz;
        try {
            byte[] cls = (byte[]) entries.get(name);
            clazz = defineClass(name, cls, 0, cls.length);
            if(resolve) resolveClass(clazz);
        } catch(Exception e) {
            clazz = super.loadClass(name, resolve);
        }
        return clazz;
    }
    
    public final URL getResource(String arg0) {
        return null;
    }
    
    public final InputStream getResourceAsStream(String name) {
        byte[] data = (byte[]) entries.get(name);
        if(data != null) {
            return new ByteArrayInputStream(data);
        }
        return null;
    }

}
