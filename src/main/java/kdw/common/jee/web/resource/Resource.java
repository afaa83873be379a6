package kdw.common.jee.web.resource;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

import kdw.common.string.StringTools;

/**
 * Models a resource referenced by {@link ResourceConfig}.
 * Each resource may contain zero or more child resources.
 * If the file attribute is not set, the object serves as a container for other resource objects
 * and the content attribute value represents a concatenation of all children's content
 * separated by newlines.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Resource {
  
  /**
   * Id to uniquely identify this resource.
   * This resource may be referenced by others resource objects via the ref
   * attribute.
   */
  @XmlAttribute( name = "id", required = false )
  private String id;

  /**
   * Reference this object by using another id.
   */
  @XmlAttribute( name = "ref", required = false )
  private String ref;

  /**
   * File containing content for this resource.
   */
  @XmlAttribute( name = "file", required = false )
  private String file;

  /**
   * Character encoding of file, if not specified then use UTF-8
   */
  @XmlAttribute( name = "fileEncoding", required = false )
  private String fileEncoding;

  /**
   * Content type for this resource. When set the server will provide this in every response under the 
   * HTTP content-type header.
   */
  @XmlAttribute( name = "contentType", required = false )
  private String contentType;

  /**
   * Content of this resource, transient value, not deserialized.
   */
  @XmlTransient()
  private String content;

  /**
   * This is the requested path for this resource that is rooted at the servlet's mapping.
   */
  @XmlAttribute( name = "path", required = false )
  private String path;

  /**
   * Optional list of resources that constitute this resource.
   */
  @XmlElement( name = "resource" )
  private List< Resource > resources = new ArrayList<>();

  public Resource() {
  }

  public Resource( String fileIn ) {
    setFile( fileIn );
  }

  public Resource( String id, String file, String fileEncoding, String path, String contentType ) {
    setId( id );
    setFile( file );
    setPath( path );
    setFileEncoding( fileEncoding );
    setContentType( contentType );
  }

  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    b.append( "[ " );
    b.append( "id='" + StringTools.toString( getId() ) + "'," );
    b.append( " path='" + StringTools.toString( getPath() ) + "'," );
    b.append( " file='" + StringTools.toString( getFile() ) + "'," );
    b.append( " fileEncoding='" + StringTools.toString( getFileEncoding() ) + "'," );
    b.append( " contentType='" + StringTools.toString( getContentType() ) + "'," );
    b.append( " children=" + getResources().size() );
    b.append( " ]" );
    return b.toString();
  }

  /**
   * Hashes the concatenation of id, path and file, the same three fields equals compares, so equal
   * resources hash equally. A null field appends as the text "null".
   */
  @Override
  public int hashCode() {
    StringBuilder b = new StringBuilder();
    b.append( id );
    b.append( path );
    b.append( file );
    return b.toString().hashCode();
  }

  /**
   * Only id, path and file decide equality. Content, type, encoding and children are ignored, so
   * ResourceAction and ResourceMapBuilder treat resources matching on those three as one.
   */
  @Override
  public boolean equals( Object object ) {
    if( ! ( object instanceof Resource ) ) {
      return false;
    }
    if( this == object ) {
      return true;
    }

    Resource that = ( Resource ) object;
    return StringTools.equals( this.getId(), that.getId() )
      && StringTools.equals( this.getPath(), that.getPath() )
      && StringTools.equals( this.getFile(), that.getFile() );
  }

  /**
   * @return True if the path of this resource is set.
   */
  public boolean isPathSet() {
    return StringTools.isNotEmpty( getPath() );
  }

  /**
   * @return True if a resource file for this object has been set.
   */
  public boolean isFileSet() {
    return StringTools.isNotEmpty( getFile() );
  }

  /**
   * @return True if the resource value has been set.
   */
  public boolean isContentSet() {
    return StringTools.isNotEmpty( getContent() );
  }

  /**
   * A resource without a file counts as a container even with no children. The loader then gives
   * it empty content.
   */
  public boolean isContainer() {
    return ! isFileSet();
  }

  /**
   * @return True if the content type has been set.
   */
  public boolean isContentTypeSet() {
    return StringTools.isNotEmpty( getContentType() );
  }

  /**
   * Rules: id and ref are exclusive; a resource with children takes no file or encoding; a
   * resource with a path needs a content type and either a file or children. Any violation throws
   * IllegalStateException.
   */
  public void validate() {
    if( StringTools.isNotEmpty( id ) && StringTools.isNotEmpty( ref ) ) {
      throw new IllegalStateException( "can not have id and ref. id=" + id + " ref=" + ref );
    }
    if( getResources().size() > 0 && ( StringTools.isNotEmpty( getFile() ) || StringTools.isNotEmpty( getFileEncoding() ) ) ) {
      throw new IllegalStateException( "cannot specify file or file encoding attributes for resource with children" );
    }
    if( StringTools.isNotEmpty( getPath() ) ) {
      if( StringTools.isEmpty( getContentType() ) ) {
        throw new IllegalStateException( "content type must be set for each resource having a path attribute" );
      }
      if( StringTools.isEmpty( getFile() ) && getResources().size() == 0 ) {
        throw new IllegalStateException( "file or child resources must be set when path is set: " + getPath() );
      }
    }
  }

  /**
   * @return List of all referenced file names in this resource and all children.
   */
  public List< String > getAllFiles() {
    // A file-backed resource contributes only its own file. Children are walked only for
    // containers.
    List< String > result = new ArrayList<>();
    if( isFileSet() ) {
      result.add( getFile() );
    } else {
      for( Resource resource : getResources() ) {
        result.addAll( resource.getAllFiles() );
      }
    }
    return result;
  }

  public String getId() {
    return id;
  }

  public void setId( String id ) {
    this.id = id;
  }

  public String getFileEncoding() {
    return fileEncoding;
  }

  public void setFileEncoding( String fileEncoding ) {
    this.fileEncoding = fileEncoding;
  }

  public String getContentType() {
    return contentType;
  }

  public void setContentType( String contentType ) {
    this.contentType = contentType;
  }

  public List< Resource > getResources() {
    return resources;
  }

  /**
   * Replaces the list as given, without the null, self and duplicate checks of addResource.
   */
  public void setResources( List< Resource > newSources ) {
    this.resources = newSources;
  }

  /**
   * Rejects null, this object itself, and a child already present by id, path and file.
   */
  public void addResource( Resource s ) {
    if( s == null ) {
      throw new IllegalArgumentException( "resource can not be null" );
    }
    if( s == this ) {
      throw new IllegalArgumentException( "cannot add reference to self" );
    } 
    if( getResources().contains( s ) ) {
      throw new IllegalArgumentException( "child resource already present: " + s );
    }
    resources.add( s );
  }

  public String getFile() {
    return file;
  }

  public void setFile( String file ) {
    this.file = file;
  }

  public String getRef() {
    return ref;
  }

  public void setRef( String ref ) {
    this.ref = ref;
  }

  public String getPath() {
    return path;
  }

  public void setPath( String path ) {
    this.path = path;
  }

  public String getContent() {
    return content;
  }

  public void setContent( String content ) {
    this.content = content;
  }

}
