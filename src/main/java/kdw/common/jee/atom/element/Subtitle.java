/*
 * Builds an Atom subtitle element with the given string as its text content.
 */
package kdw.common.jee.atom.element;

import com.redshiftsoft.element.Element;

public class Subtitle
    extends Element
    {
    
    public Subtitle(final String subtitle) {
        super("subtitle");
        
        addText(subtitle);
        }
    
    }
