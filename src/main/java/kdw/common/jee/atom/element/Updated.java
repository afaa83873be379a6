package kdw.common.jee.atom.element;

import com.redshiftsoft.element.Element;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The "atom:updated" element: the date/time of the last significant change, written in UTC with a "Z" suffix.
 */
public class Updated
    extends Element
    {
    
    /**
     * UTC date/time format, also used by Published.
     *
     * Instances of this class are not synchronized, so every use holds its lock.
     */
    protected static final DateFormat W3C_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    static {
        // Without this, the server's local zone would be used, and the literal Z suffix would be
        // wrong.
        W3C_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        }


    public Updated(final Date updateDate) {
        super("updated");
        
        // The zone is fixed to UTC in the static block, so the output is always UTC.
        synchronized (W3C_DATE_FORMAT) {
            addText(W3C_DATE_FORMAT.format(updateDate));
            }
        }
    }
