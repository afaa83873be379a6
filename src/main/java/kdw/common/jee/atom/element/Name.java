/*
 * Builds a name element holding the given text; Author uses it for names.
 */
package kdw.common.jee.atom.element;

import com.redshiftsoft.element.Element;

public class Name
    extends Element
    {
    
    public Name(final String name) {
        super("name");
        
        addText(name);
        }
    
    }
