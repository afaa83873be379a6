package kdw.common.jee.atom.element;

import com.redshiftsoft.element.Element;

import java.util.Date;

/**
 * The published date/time, written in UTC with the same format as Updated.
 */
public class Published
    extends Element
    {
    
    public Published(final Date publishedDate) {
        super("published");
        
        // Uses Updated's UTC formatter so both dates have the form yyyy-MM-ddTHH:mm:ssZ.
        synchronized (Updated.W3C_DATE_FORMAT) {
            addText(Updated.W3C_DATE_FORMAT.format(publishedDate));
            }
        }
    
    }
