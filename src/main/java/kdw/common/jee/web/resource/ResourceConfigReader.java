/*
 * Turns one XML configuration stream into a ResourceConfig ready for use. After unmarshalling, it
 * fills in the default content type, then walks the resource tree depth-first. During that walk it
 * records every id, swaps each ref element for the resource it names, and validates each element.
 * A single id map is shared across the whole tree, so ids are unique per configuration and a ref
 * can only point to an id that appears earlier in document order.
 */
package kdw.common.jee.web.resource;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import kdw.common.io.IOTools;
import kdw.common.string.StringTools;

/**
 * Unmarshals {@link ResourceConfig} instances from input streams.
 */
class ResourceConfigReader {

  /**
   * Default content types must be filled in before resolving references, because validate runs
   * during resolution and rejects any resource that has a path but no content type.
   */
  public ResourceConfig read( InputStream inputStream ) throws IOException {
    ResourceConfig config = readResources( inputStream );

    if( config.isDefaultContentTypeSet() ) {
      setDefaultContentType( config.getResources(), config.getDefaultContentType() );
    }

    // The map is new for each call, so ids from one configuration file cannot be referenced from
    // another.
    Map< String, Resource > map = new HashMap<>();
    resolveReferences( config.getResources(), map );

    return config;
  }

  private ResourceConfig readResources( InputStream inputStream ) throws IOException {
    try {
      JAXBContext context = JAXBContext.newInstance( ResourceConfig.class );
      Unmarshaller unmarshaller = context.createUnmarshaller();
      // external entities and DTDs are not resolved
      XMLInputFactory inputFactory = XMLInputFactory.newFactory();
      inputFactory.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false );
      inputFactory.setProperty( XMLInputFactory.SUPPORT_DTD, false );
      return (ResourceConfig) unmarshaller.unmarshal( inputFactory.createXMLStreamReader( inputStream ) );
    } catch( JAXBException | XMLStreamException e ) {
      // JAXB and StAX failures are wrapped so callers only need to handle IOException.
      throw new IOException( e );
    } finally {
      // The input stream is closed here whether or not parsing succeeds, so callers must not reuse
      // it.
      IOTools.closeNullSafe( inputStream );
    }
  }

  private void setDefaultContentType( List< Resource > resources, String defaultContentType ) {
    for( Resource r : resources ) {
      // Only resources that have a path get the default, but recursion into children happens for
      // every resource, containers included.
      if( r.isPathSet() && ! r.isContentTypeSet() ) {
        r.setContentType( defaultContentType );
      }
      setDefaultContentType( r.getResources(), defaultContentType );
    }
  }

  private void resolveReferences( List< Resource > resourcesList, Map< String, Resource > map ) {
    ListIterator< Resource > iterator = resourcesList.listIterator();
    while( iterator.hasNext() ) {
      Resource resource = iterator.next();
      String id = resource.getId();
      String ref = resource.getRef();
      if( StringTools.isNotEmpty( id ) ) {
        if( map.containsKey( id ) ) {
          // Ids are checked across all nesting levels, not just among siblings.
          throw new IllegalStateException( "duplicate resource ID: " + id );
        }
        map.put( id, resource );
      }
      if( StringTools.isNotEmpty( ref ) ) {
        Resource referenced = map.get( ref );
        if( referenced == null ) {
          throw new IllegalStateException( "cannot resolve resource reference: " + ref );
        }
        // remove then add puts the referenced resource at the same position. The cursor ends up
        // after it, so the inserted resource is not visited again and its children are not
        // re-walked. The same object can therefore appear in several places in the tree.
        iterator.remove();
        iterator.add( referenced );
      } else {
        resolveReferences( resource.getResources(), map );
      }
      // Validation runs on the element as read, so a ref placeholder that also carries an id fails
      // here.
      resource.validate();
    }
  }

}
