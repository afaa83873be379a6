/*
 * Builds an Atom id element whose text is the given identifier.
 */
package kdw.common.jee.atom.element;

import com.redshiftsoft.element.Element;

public class Id
    extends Element
    {
    
    public Id(final String id) {
        super("id");
        
        addText(id);
        }
    
    }
