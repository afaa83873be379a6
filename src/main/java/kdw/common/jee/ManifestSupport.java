package kdw.common.jee;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.servlet.ServletContext;

/**
 *  Class for locating the Manifest file in a WAR or EAR.
 *
 */
public class ManifestSupport {

    /**
     * Resource path under the web application root; ServletContext resource paths must start with
     * a slash.
     */
    public static final String MANIFEST_RESOURCE = "/META-INF/MANIFEST.MF";

    public static final String ATTRIBUTE_IMPLEMENTATION_VERSION = "Implementation-Version";
    
    /**
     *  Validates that we can find and open the Manifest file.
     */
    public boolean isManifestReadable(ServletContext servletContext) {
        
        // Any failure, including an unchecked one, makes this return false instead of throwing.
        try {
            return getManifest(servletContext) != null;
        }
        catch(Throwable t) {
            // could log
        }
        
        return false;
    }

    /**
     * @throws IOException if the Manifest file can't be read
     * @return The Manifest resource of the application.
     */
    public Manifest getManifest(ServletContext servletContext) throws IOException {
        
        // The manifest is read again on every call; nothing here caches it.
        try (InputStream is = servletContext.getResourceAsStream(MANIFEST_RESOURCE)) {

            return new Manifest(is);
        }
    }
    
    /**
     *  Get a single (string) attribute from the manifest.
     * 
     *  @param attributeName -- the name of the attribute -- the lookup is case sensitive.
     */
    public String getAttribute(ServletContext servletContext, String attributeName) throws IOException {

        Map<String, String> attributes = getAttributes(servletContext);

        return attributes.get(attributeName);
    }
    
    /**
     * Shortcut for the Implementation-Version main attribute; returns null when the manifest has
     * none.
     */
    public String getImplementationVersion(ServletContext servletContext) throws IOException {
        
        Map<String, String> attributes = getAttributes(servletContext);
        
        return attributes.get(ATTRIBUTE_IMPLEMENTATION_VERSION);
    }
    
    /**
     *  @return All main attributes from the Manifest (null values stay null).
     */
    public Map<String, String> getAttributes(ServletContext servletContext) throws IOException {

        Manifest m = getManifest(servletContext);

        Attributes attributes = m.getMainAttributes();

        Map<String, String> ret = new HashMap<String, String>();
        
        // Keys are attribute names, which compare case-insensitively inside Attributes, but the
        // string keys of the returned map are case sensitive.
        for(Object keyObject : attributes.keySet()) {
            
            if(keyObject != null && keyObject.toString() != null) {
                Object valueObject = attributes.get(keyObject);
                // A key whose value is null is kept with a null value, not dropped.
                ret.put(keyObject.toString(), valueObject == null ? null : valueObject.toString());
            }
        }
        
        return ret;
    }
    
    /**
     *  Fetches the Manifest attributes specified in the attributeMap, and places them into the ServletContext.
     * 
     *  @param attributeMap -- a map of Manifest attribute keys, to ServletContext keys.
     *  The key = the Manifest key, and the value = the ServletContext key.
     *  This allows us to choose any arbitrary attribute out of the Manifest, to place into the ServletContext.
     *  WARNING: This method does not validate the entries found in the Manifest, before placing them into the ServletContext.
     */
    public void placeAttributesInApplicationContext(ServletContext servletContext, Map<String, String> attributeMap) throws IOException {
        
        Map<String, String> allAttributes = getAttributes(servletContext);
        
        // A name missing from the manifest passes null to setAttribute, which the servlet API
        // treats as removing that context attribute.
        for(String manifestAttribute : attributeMap.keySet()) {
            
            String value = allAttributes.get(manifestAttribute);
            String appContextAttribute = attributeMap.get(manifestAttribute);
            
            servletContext.setAttribute(appContextAttribute, value);
        }
    }
}
