/*
 * Creates the root Atom feed element, tagged with the Atom XML namespace.
 */
package kdw.common.jee.atom.element;

import com.redshiftsoft.element.Element;

public class Feed
    extends Element
    {
    
    public Feed() {
        super("feed");
        setXMLNamespace("http://www.w3.org/2005/Atom");
        }
    
    }
