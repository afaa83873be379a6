/*
 * Contract for a URI test that is configured through setParameters before isMatch is called.
 */
package kdw.common.jee.web.filter.cache.matcher;

public interface URIMatcher {
	void setParameters(String ... params);
	
	boolean isMatch(String path);

}
