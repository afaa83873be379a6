package kdw.common.jee.web.filter.cache.config;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kdw.common.jee.web.filter.cache.expire.CacheExpire;
import kdw.common.jee.web.filter.cache.expire.CacheExpireType;
import kdw.common.jee.web.filter.cache.matcher.URIMatcher;
import kdw.common.jee.web.filter.cache.matcher.URIMatcherType;
import kdw.common.string.StringTools;

/**
 *  Utility to read the cache filter configuration. 
 *  
 */
public class CacheFilterConfig
    {

    /**
     * Accepts both LF and CRLF line endings.
     */
    private static final String DELIMITER_LINE_RE = "\r?\n";
    /**
     * The pipe is a regex metacharacter, so it is escaped for split.
     */
    private static final String DELIMITER_FIELD_RE = "\\|";
    private static final String DELIMITER_COMMENT = "#";

    private static final String ENCODING = "UTF-8";
    

    /**
     * Splits the stream into rows (split by DELIMITER_LINE_RE), then splits the row by DELIMITER_FIELD_RE.
     * Parses the first field as an expire time, and the second field as an URI matcher,
     * and then any additional fields as additional parameters for the URI matcher.
     */
    public static List<CacheFilterEntry> getConfig(final InputStream stream)
        throws Throwable {

        List<CacheFilterEntry> result = new ArrayList<CacheFilterEntry>();

        String config = StringTools.toString(stream, ENCODING);

        String[] lines = config.split(DELIMITER_LINE_RE);

        for(String line : lines) {

            if(StringTools.isEmpty(line))
                continue;

            // A # preceded by whitespace still marks a comment line.
            if(line.trim().startsWith(DELIMITER_COMMENT))
                continue;

            String[] parts = line.split(DELIMITER_FIELD_RE);

            // valueOf is case sensitive and throws IllegalArgumentException for an unknown name.
            // Trimming allows spaces around the pipes.
            CacheExpireType expireType = CacheExpireType.valueOf(parts[0].trim());
            CacheExpire expire = expireType.getExpire();

            // A line with no pipe has no second field and fails here with
            // ArrayIndexOutOfBoundsException.
            URIMatcherType matcherType = URIMatcherType.valueOf(parts[1].trim());
            Class<? extends URIMatcher> matcherClass = matcherType.getMatcherClass();

            // The matcher class needs an accessible no-argument constructor.
            URIMatcher matcher = matcherClass.newInstance();

            if(parts.length > 2) {

                // DAY|M|a| b gives paramCount 2 and params {"a", "b"}; split drops trailing empty
                // fields.
                int paramCount = parts.length - 2;
                String[] params = new String[paramCount];

                System.arraycopy(parts, 2, params, 0, paramCount);

                for(int i = 0; i < paramCount; i++) {
                    params[i] = params[i].trim();
                }

                matcher.setParameters(params);
            }



            result.add(new CacheFilterEntry(matcher, expire));

        }


        return result;
        }

    }
