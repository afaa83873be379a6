/*
 * Creates an empty Atom entry element for callers to fill with children.
 */
package kdw.common.jee.atom.element;

import com.redshiftsoft.element.Element;

public class Entry
    extends Element
    {
    
    public Entry() {
        super("entry");
        }
    
    }
