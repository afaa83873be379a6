/*
 * Pairs a URI matcher with the expire rule used when it matches; CacheFilterConfig builds one per
 * config line, and CacheFilter tries them in list order.
 */
package kdw.common.jee.web.filter.cache.config;

import kdw.common.jee.web.filter.cache.expire.CacheExpire;
import kdw.common.jee.web.filter.cache.matcher.URIMatcher;
import kdw.common.string.StringTools;

/**
 *  DTO
 */
public class CacheFilterEntry {
    
    public final URIMatcher matcher;
    public final CacheExpire expire;
    
    
    public CacheFilterEntry(final URIMatcher uriMatcher, final CacheExpire cacheExpire) {
        matcher = uriMatcher;
        expire = cacheExpire;
        }


    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        
        // Pads the expire name to 22 characters so matchers line up when debug mode logs the
        // entries one per line.
        sb.append("expire = " + StringTools.padR(expire.toString(), ' ', 22));
        sb.append(" matcher = " + matcher.toString());
        
        return sb.toString();
        }
    }
