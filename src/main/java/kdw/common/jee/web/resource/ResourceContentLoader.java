package kdw.common.jee.web.resource;

import java.io.IOException;
import java.util.List;

import kdw.common.string.StringTools;

/**
 * Reads content of resource files and sets the resource content value.
 * If Resource is a container i.e. it has no file, then the loader iterates through all
 * child resources and loads them.
 */
class ResourceContentLoader {

  private final StreamProvider streamProvider;

  ResourceContentLoader( StreamProvider streamProvider ) {
    this.streamProvider = streamProvider;
  }

  /**
   * Loads all Resource files in the specified list.
   */
  public String load( List< Resource > resources ) throws IOException {
    StringBuilder builder = new StringBuilder();
    for( Resource child : resources ) {
      if( child.isContainer() ) {
        String childrenContent = load( child.getResources() );
        child.setContent( childrenContent );
        appendFileContent( builder, childrenContent );
      } else {
        load( child );  
        appendFileContent( builder, child.getContent() );
      }
    }
    return builder.toString();
  }

  private void appendFileContent( StringBuilder builder, String newContent ) {
    if( builder.length() > 0 ) {
      builder.append( "\n" );
    }
    builder.append( newContent );
  }

  private void load( Resource resource ) throws IOException {
    String fileEncoding = StringTools.isEmpty( resource.getFileEncoding() ) ? "UTF-8" : resource.getFileEncoding();
    String content = StringTools.toString( streamProvider.getStream( resource.getFile() ), fileEncoding );
    // An empty file fails the whole load instead of producing an empty response.
    if( StringTools.isEmpty( content ) ) {
      throw new IllegalStateException( "empty resource file: " + resource.getFile() );
    }
    resource.setContent( content );
  }

}
