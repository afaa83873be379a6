/*
 * Computes cache expiry timestamps in epoch milliseconds for the cache filter and keeps each
 * result until the end of the current day. Subclasses supply recalculate(), based on
 * CalendarUtil's day-end, month-end or year-end adjustment, the last shifted by a set number of
 * years. getTime() calls recalculate() lazily and stores the answer with the next moment to
 * recompute. CacheExpireType and CacheFilter hold shared instances, so this cached state serves
 * every request.
 */
package kdw.common.jee.web.filter.cache.expire;

import java.util.Calendar;

import kdw.common.time.CalendarUtil;

public abstract class CacheExpire
    {
    
    /**
     * Both start at zero, so the first getTime() call always recalculates.
     */
    private volatile long answerTimeMS = 0;
    private volatile long nextCalculateTime = 0;
    
    
    /**
     *  Returns the cached expire time, recalculating it once the current day has ended.
     */
    public final long getTime() {

        if (System.currentTimeMillis() > nextCalculateTime) {

            synchronized (this) {
                
                // The answer is stored before nextCalculateTime, so a thread that sees the new
                // deadline also sees the new answer.
                answerTimeMS = recalculate();
                
                Calendar endOfDay = Calendar.getInstance();
                
                CalendarUtil.toDayEnd(endOfDay);
                
                nextCalculateTime = endOfDay.getTimeInMillis();
            }
        }
        
        return answerTimeMS;
    }

    
    
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
    
    
    public abstract long recalculate();
    
    
    
    public final static class DayCacheExpire
        extends CacheExpire {
        
        @Override
        public long recalculate() {
            
            Calendar cal = Calendar.getInstance();
            
            CalendarUtil.toDayEnd(cal);
            
            return cal.getTimeInMillis();
            }

        }

    
    public final static class MonthCacheExpire
        extends CacheExpire {
        
        @Override
        public long recalculate() {
            
            Calendar cal = Calendar.getInstance();
            
            CalendarUtil.toMonthEnd(cal);
            
            return cal.getTimeInMillis();
            }

        }
    

    public final static class YearCacheExpire
        extends CacheExpire {
        private int howManyYears = 0;
        

        public YearCacheExpire(final int years) {
            super();
            howManyYears = years;
            }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "(" + howManyYears + ")";
        }

        @Override
        public long recalculate() {
        
            Calendar cal = Calendar.getInstance();

            CalendarUtil.toYearEnd(cal);

            // For DECADE, howManyYears is 10, so the year-end time moves ten years later.
            cal.add(Calendar.YEAR, howManyYears);

            return cal.getTimeInMillis();
        }

    }



}
