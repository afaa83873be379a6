/*
 * Builds an Atom author element holding one name child made from the given string.
 */
package kdw.common.jee.atom.element;

import com.redshiftsoft.element.Element;

public class Author
    extends Element
    {
    
    public Author(final String authorName) {
        super("author");
        
        add(new Name(authorName));
        }
    
    }
