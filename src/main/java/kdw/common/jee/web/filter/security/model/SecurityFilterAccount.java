package kdw.common.jee.web.filter.security.model;

import java.util.List;

/**
 * Models an account used to authorize access to context paths
 */
public interface SecurityFilterAccount {
  
  /**
   * Roles granted to this account, used to authorize access to context paths.
   */
  List< String > getRoles();

  /**
   * Assigns the username of this account.
   * @param username
   */
  void setUsername( String username );

  /**
   * Return attached username.
   */
  String getUsername();
}
