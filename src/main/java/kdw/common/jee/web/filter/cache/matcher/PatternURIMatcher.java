/*
 * Matches a URI against a regular expression that is compiled once from the first parameter and
 * reused on every call.
 */
package kdw.common.jee.web.filter.cache.matcher;

import java.util.regex.Pattern;

public class PatternURIMatcher implements URIMatcher {
	private Pattern pattern;

	@Override
	public String toString() {
		return getClass().getSimpleName() + " pattern=" + pattern;
	}

	@Override
	public boolean isMatch(String uri) {
		// matches() needs the whole URI to fit, so "/img/.*" accepts "/img/a.png" but not
		// "/x/img/a.png".
		return this.pattern.matcher(uri).matches();
	}
	
	@Override
	public void setParameters(String ... params) {
		this.pattern = Pattern.compile(params[0]);
	}	
}
