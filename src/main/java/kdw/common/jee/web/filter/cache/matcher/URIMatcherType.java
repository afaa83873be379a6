/*
 * Names each kind of URI matcher and the class that carries it out. None of the four classes
 * declares a constructor, so each has a public no-argument one and can be built from its class and
 * then configured through setParameters.
 */
package kdw.common.jee.web.filter.cache.matcher;

public enum URIMatcherType {
	ENDSWITH(EndsWithURIMatcher.class),
	PATTERN(PatternURIMatcher.class),
	CONTAINS(ContainsURIMatcher.class),
	ALL(AllURIMatcher.class);

	private final Class<? extends URIMatcher> matcherClass;
	
	URIMatcherType(Class<? extends URIMatcher> m) {
	    matcherClass = m;
	}
	
	public Class<? extends URIMatcher> getMatcherClass() {
	    return matcherClass;
	}

}
