/*
 * Matches a URI by its suffix: the ending is set from the first parameter, checked to be
 * non-empty, and then compared with String.endsWith. Two instances are equal, and hash alike, when
 * their endings are equal, so they can be used as keys or be removed as duplicates in sets.
 */
package kdw.common.jee.web.filter.cache.matcher;

import kdw.common.string.StringTools;

public class EndsWithURIMatcher implements URIMatcher {
	private String ending;

	@Override
	public String toString() {
		return getClass().getSimpleName() + " ending=" + ending;
	}

	@Override
	public int hashCode() {
		return ending.hashCode();
	}

	@Override
	public boolean equals(Object rhs) {
		return (rhs instanceof EndsWithURIMatcher) && ending.equals(((EndsWithURIMatcher) rhs).ending);
	}

	@Override
	public boolean isMatch(String uri) {
		// With ending ".css", "/static/site.css" matches but "/static/site.css?v=2" does not.
		return uri.endsWith(this.ending);
	}
	
	@Override
	public void setParameters(String ... params) {
		setEnding(params[0]);
	}

	public String getEnding() {
		return ending;
	}

	/**
	 * Both setParameters and direct callers go through this check, so no configured instance holds
	 * an ending that StringTools.isEmpty rejects.
	 */
	public void setEnding(String endingString) {
		if (StringTools.isEmpty(endingString)) {
			throw new IllegalArgumentException("can not be empty");
		}
		this.ending = endingString;
	}
}
