/*
 * Builds an Atom rights element whose text content is the given rights statement.
 */
package kdw.common.jee.atom.element;

import com.redshiftsoft.element.Element;

public class Rights
    extends Element
    {
    
    public Rights(final String rightsText) {
        super("rights");
        
        addText(rightsText);
        }
    
    }
