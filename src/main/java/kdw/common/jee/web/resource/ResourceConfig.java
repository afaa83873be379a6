package kdw.common.jee.web.resource;

import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import kdw.common.string.StringTools;

/**
 * Models the content and structure of the XML configuration file read
 * by the servlet and contains a list of resources that represent text files
 * return during request processing.
 * 
 * @see Resource
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlRootElement( name="resourceConfig" )
class ResourceConfig {

  /**
   * Top-level resources. ResourceConfigReader modifies this list in place when it resolves
   * references.
   */
  @XmlElement( name = "resource", required = true )
  public List< Resource > resources;

  /**
   * The default content type to be used for resources whose content type has not been specified.
   */
  @XmlAttribute( name = "defaultContentType" )
  private String defaultContentType;

  /**
   * The free format name of programmer supplied class implementing {@link ResourceAction}.
   */
  @XmlAttribute( name = "actionClass" )
  private String actionClass;

  /**
   * Whether the programmed action is enabled, true by default.
   */
  @XmlAttribute( name = "actionEnabled" )
  private boolean actionEnabled = true;

  public ResourceConfig() {
  }

  /**
   * Arrays.asList gives a fixed-size list, so structural changes to it throw
   * UnsupportedOperationException.
   */
  public ResourceConfig( Resource... resources ) {
    this.resources = Arrays.asList( resources );
  }

  /**
   * @return True if the default content type has been set.
   */
  public boolean isDefaultContentTypeSet() {
    return StringTools.isNotEmpty( getDefaultContentType() );
  }

  /**
   * True only when the action is enabled and a class name is given. actionEnabled stays true when
   * the attribute is absent.
   */
  public boolean isActionEnabledAndSet() {
    return isActionEnabled() && StringTools.isNotEmpty( getActionClass() );
  }

  public List< Resource > getResources() {
    return resources;
  }

  public String getDefaultContentType() {
    return defaultContentType;
  }

  public String getActionClass() {
    return actionClass;
  }

  public boolean isActionEnabled() {
    return actionEnabled;
  }

}
