package kdw.common.jee.web.filter.cache;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kdw.common.jee.web.filter.cache.config.CacheFilterConfig;
import kdw.common.jee.web.filter.cache.config.CacheFilterEntry;
import kdw.common.jee.web.filter.cache.expire.CacheExpire;
import kdw.common.string.StringTools;

/**
 *  This class will add appropriate Expires, Cache-Control and Last-Modified headers to your content.
 * <br/>
 *  The cache filter will use a configurable set of URIs to check for the 
 *  correct "maximum age" (seconds) value for the content.
 * <br/>
 *  The caller needs to add a filter definition and its mapping to the deployment descriptor (web.xml):
 * <br/>
 * <code>
 *  &lt;filter&gt;<nl/> 
    &nbsp;&nbsp;&nbsp;&lt;description&gt;Adds Cache-Control response headers.&lt;/description&gt;<nl/>
    &nbsp;&nbsp;&nbsp;&lt;filter-name&gt;CacheFilter&lt;/filter-name&gt;<nl/>
    &nbsp;&nbsp;&nbsp;&lt;filter-class&gt;kdw.common.jee.web.filter.cache.CacheFilter&lt;/filter-class&gt;<nl/>
    &nbsp;&nbsp;&nbsp;&lt;init-param&gt;<nl/>
        &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;param-name&gt;config-resource&lt;/param-name&gt;<nl/>
        &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;param-value&gt;/WEB-INF/CacheFilter.cfg&lt;/param-value&gt;<nl/>
    &nbsp;&nbsp;&nbsp;&lt;/init-param&gt;<nl/>
    &nbsp;&nbsp;&nbsp;&lt;init-param&gt;<nl/> 
        &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;param-name&gt;debug&lt;/param-name&gt;<nl/>
        &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;param-value&gt;true&lt;/param-value&gt;<nl/>
    &nbsp;&nbsp;&nbsp;&lt;/init-param&gt;<nl/>
  &lt;/filter&gt;<nl/>
   &lt;filter-mapping&gt;<nl/>
    &nbsp;&nbsp;&nbsp;&lt;filter-name&gt;CacheFilter&lt;/filter-name&gt;<nl/>
    &nbsp;&nbsp;&nbsp;&lt;url-pattern&gt;/*&lt;/url-pattern&gt;<nl/>
    &nbsp;&nbsp;&nbsp;&lt;dispatcher&gt;REQUEST&lt;/dispatcher&gt;<nl/>
    &nbsp;&nbsp;&nbsp;&lt;dispatcher&gt;FORWARD&lt;/dispatcher&gt;<nl/>
  &lt;/filter-mapping&gt;<nl/>
 </code>
 * <br/>
 *  Where &lt;param-value&gt; of config-resource is the path to your CacheFilter.cfg file,
 *  looked up first in the servlet context and then on the classpath.
 * <br/>
 * <br/>
 *  Each line of your CacheFilter.cfg file looks like:
 * <br/>
 * <code>
 *   EXPIRE|MATCHER|PARAM1|...|PARAM_N
 * </code>
 * <br/>
 *  EXPIRE = the amount of time to tell clients to cache the URI (DAY, MONTH, YEAR, DECADE)
 * <br/>
 *  MATCHER = the URI matching strategy (a URIMatcherType name)
 * <br/>
 *  PARAM1 ... PARAM_N = additional parameters for the matching strategy (if desired)
 * <br/>
 *  Lines starting with # are comments.
 * <br/>
 * <br/>
 *  Order matters: The first matching rule applies.
 * <br/>
 * <br/>
 * 
 */
public class CacheFilter
    implements Filter
    {
    private static final Logger logger = Logger.getLogger(CacheFilter.class.getName());
    
    /**
     * Taken once when the class loads, so it stays the same for every response until the class is
     * loaded again.
     */
    private static final long LAST_MODIFIED_MS = System.currentTimeMillis();
    
    /**
     * Fallback for URIs that match no rule; this is its own instance, so its cached time is
     * separate from the DAY constant's.
     */
    private static final CacheExpire.DayCacheExpire EXPIRE_DAY = new CacheExpire.DayCacheExpire();
    
    private static final String INIT_PARAM_CONFIG_RESOURCE = "config-resource";
    private static final String INIT_PARAM_DEBUG = "debug";
    
    private List<CacheFilterEntry> entryList;
    
    private boolean debug;

    public CacheFilter()
        { super(); }




    /**
     * Reads the rule list once; requests only read entryList after this.
     */
    @Override
    public void init(final FilterConfig filterConfig)
        throws ServletException
        {
        String configResource = filterConfig.getInitParameter(INIT_PARAM_CONFIG_RESOURCE);
        
        // parseBoolean yields false for null or anything other than "true" (ignoring case), so
        // debug is off when the parameter is absent.
        debug = Boolean.parseBoolean(filterConfig.getInitParameter(INIT_PARAM_DEBUG));
        
        logger.info("loading configuration from " + configResource);
        
        if(StringTools.isEmpty(configResource)) {
            throw new IllegalStateException("filter init parameter must be set: " + INIT_PARAM_CONFIG_RESOURCE);
            }
        
        // Any failure aborts init with the cause attached, including an unknown expire or matcher
        // name in the file.
        try {
            InputStream inStream = getInputStream(filterConfig, configResource);
            entryList = CacheFilterConfig.getConfig(inStream);
            }
        catch(Throwable t) {
            throw new RuntimeException("unable to read config", t);
            }
        
        logger.info("loaded " + entryList.size() + " entries");
        
        if(debug) {
            
            StringBuilder sb = new StringBuilder("\n"); // cuz we're showing a neatly-formatted list
            
            for(CacheFilterEntry entry : entryList) {
                sb.append(entry.toString() + "\n");
                }
            
            logger.info("cache filter entries: " + sb.toString());
            }
        }



    @Override
    public void destroy()
        {
        }



    /**
     * Sets Expires and Cache-Control before the chain runs, then sets Last-Modified afterwards if
     * the response is still open.
     */
    public void doFilter(final ServletRequest req, final ServletResponse res, final FilterChain filterChain)
        throws IOException, ServletException
        {
        // Assumes HTTP; a request of any other kind fails here with ClassCastException.
        HttpServletRequest request = (HttpServletRequest)req;
        HttpServletResponse response = (HttpServletResponse)res;


        // ===================================================================
        // BEFORE
        // ===================================================================

        long expireTimeMS = getExpiresTimeMS(request);

        // Headers must be set before the chain runs, because once the chain commits the response,
        // later headers are ignored.
        response.setDateHeader("Expires", expireTimeMS);

        // Derived from the same expiry time: an expiry 90 500 ms ahead gives max-age=90, because
        // integer division drops the partial second.
        long maxAgeSeconds =  ( expireTimeMS - System.currentTimeMillis() ) / 1000;

        response.setHeader("Cache-Control", "public,max-age=" + maxAgeSeconds);


        filterChain.doFilter(req, res);


        // ===================================================================
        // AFTER / Do anything after processing the response:
        // ===================================================================

        // if the filter chain has not sent the response back to the client
        if(!response.isCommitted()) {

            // if this hasn't been set by the chain, just use the class load time
            if(!response.containsHeader("Last-Modified"))
                response.setDateHeader("Last-Modified", LAST_MODIFIED_MS);
            }

        if(debug) {
            logger.info("handled: " + request.getRequestURI());
        }



    }
    
    
    private InputStream getInputStream(final FilterConfig filterConfig, final String configResource) {
        
        // Looks in the servlet context first, then on the classpath; a path without a leading
        // slash is resolved relative to this class's package. Both lookups may return null.
        InputStream inStream = filterConfig.getServletContext().getResourceAsStream(configResource);
        
        if(inStream == null) {
            inStream = CacheFilter.class.getResourceAsStream(configResource);
            }
        
        return inStream;
        }



    private long getExpiresTimeMS(final HttpServletRequest request) {
        String uri = request.getRequestURI();


        // The first matching entry wins, so the line order in the config file decides overlaps.
        for(CacheFilterEntry entry : entryList) {
            if(entry.matcher.isMatch(uri))
                return entry.expire.getTime();
            }
        
        
        // No rule matched: fall back to the end of the current day.
        logger.warning("no URI matcher for uri=" + uri);


        return EXPIRE_DAY.getTime();
    }


    }
