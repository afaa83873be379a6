/*
 * Accepts every URI it is asked about and ignores any parameters it is given.
 */
package kdw.common.jee.web.filter.cache.matcher;

/**
 * Matches all uri's.
 */
public class AllURIMatcher implements URIMatcher {
	@Override
	public void setParameters(String ... params) {
	}
	
	@Override
	public boolean isMatch(String uri) {
		return true;
	}
}
