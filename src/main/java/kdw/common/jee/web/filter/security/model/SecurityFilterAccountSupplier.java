package kdw.common.jee.web.filter.security.model;

import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Returns security filter account object provided specified servlet request.
 *
 */
public class SecurityFilterAccountSupplier implements Function< HttpServletRequest, SecurityFilterAccount > {

  /**
   * Name of the session attribute read on every call.
   */
  private String sessionAttribute;

  /**
   * Constructs instance of this class.
   * @param sessionAttribute session attribute which holds instance of {@link SecurityFilterAccount} object.
   */
  public SecurityFilterAccountSupplier( String sessionAttribute ) {
    this.sessionAttribute = sessionAttribute;
  }

  /**
   * Returns null when there is no session or the attribute is unset. A value of another type fails
   * the cast with ClassCastException.
   */
  @Override
  public SecurityFilterAccount apply( HttpServletRequest httpServletRequest ) {
    HttpSession session = httpServletRequest.getSession( false );
    if( session == null ) {
      return null;
    }

    Object attribute = session.getAttribute( sessionAttribute );
    if( attribute == null ) {
      return null;
    } else {
      return ( SecurityFilterAccount ) attribute;
    }
  }

}
