package kdw.common.jee.web.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import kdw.common.string.ResourceTools;

/**
 * Returns an {@link InputStream} object for the main classloader using the
 * appropriate method for production (JAR files) and development (file system)
 */
class StreamProvider {

  private final File developmentModeDirectory;

  public StreamProvider( File developmentModeDirectory ) {
    this.developmentModeDirectory = developmentModeDirectory;
  }

  /**
   * Development mode reads from files under the directory. Otherwise the path is resolved through
   * ResourceTools.
   */
  public InputStream getStream( String resourcePath ) throws FileNotFoundException {
    if( developmentModeDirectory != null ) {
      File file = getFileForResource( resourcePath );
      return new FileInputStream( file );
    } else {
      return ResourceTools.getInputStream( resourcePath );
    }
  }

  /**
   * At development time, returns a {@link File} object provided the specified path was 
   * prepending the appropriate development directory.
   * @param resourcePath Resource path specified relative to developmentModeDirectory.
   */
  public File getFileForResource( String resourcePath ) {
    // With a null directory the path is used as given. A missing path, or one that is not a
    // regular file, throws IllegalArgumentException.
    File file = new File( developmentModeDirectory, resourcePath );
    if( file.exists() && file.isFile() ) {
      return file;
    }
    throw new IllegalArgumentException( "invalid resource path : " + file.getAbsolutePath() );
  }

  public boolean isDevelopmentMode() {
    return developmentModeDirectory != null;
  }

}
