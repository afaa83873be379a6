/*
 * Builds an Atom summary marked as xhtml from the given markup string.
 */
package kdw.common.jee.atom.element;

import com.redshiftsoft.element.Div;
import com.redshiftsoft.element.Element;

public class Summary
    extends Element
    {
    
    public Summary(final String summaryXHTML) {
        super("summary");

        addAttribute("type", "xhtml");

        Div div = new Div(summaryXHTML);
        // An xhtml-typed Atom summary expects its markup inside a div in the XHTML namespace.
        div.setXMLNamespace("http://www.w3.org/1999/xhtml");
        add(div);
        }
    
    }
