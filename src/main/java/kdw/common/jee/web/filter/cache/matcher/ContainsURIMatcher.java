/*
 * Matches a URI when it contains the configured text anywhere, so "/api/" matches "/v1/api/users";
 * setParameters must run first and is given at least one element.
 */
package kdw.common.jee.web.filter.cache.matcher;

public class ContainsURIMatcher implements URIMatcher {
	private String sequence;

	@Override
	public String toString() {
		return getClass().getSimpleName() + " sequence=" + sequence;
	}

	@Override
	public boolean isMatch(String uri) {
		return uri.contains(this.sequence);
	}
	
	@Override
	public void setParameters(String ... params) {
		// Only the first parameter is used, and any further ones are ignored.
		this.sequence = params[0];
	}	
}
