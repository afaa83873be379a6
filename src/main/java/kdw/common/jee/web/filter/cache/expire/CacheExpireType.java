/*
 * Maps the config file's expire names to shared CacheExpire instances; CacheFilterConfig looks
 * them up with valueOf, so trimmed names must match exactly.
 */
package kdw.common.jee.web.filter.cache.expire;

public enum CacheExpireType {
    
    DAY     ( new CacheExpire.DayCacheExpire() ),
    MONTH   ( new CacheExpire.MonthCacheExpire() ),
    YEAR    ( new CacheExpire.YearCacheExpire(1) ),
    DECADE  ( new CacheExpire.YearCacheExpire(10) )
    

    ;


    private final CacheExpire expire;

    private CacheExpireType(final CacheExpire cacheExpire) {
        expire = cacheExpire;
        }



    public CacheExpire getExpire() {
        return expire;
        }

}
