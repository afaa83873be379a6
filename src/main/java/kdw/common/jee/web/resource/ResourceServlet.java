package kdw.common.jee.web.resource;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kdw.common.string.StringTools;

/**
 * Processes requests for small static text resources configured from an XML file, reading the resource text  into memory at initialization time,
 * indexing the resource by request path and assigning full text content to the response. 
 * 
 * <ul>
 * <li>When used in an application server environment, the servlet is <b>not</b> 
 * intended as a replacement for serving content using the default 
 * servlet or as an alternative to the default servlet.</li>
 * 
 * <li>The servlet is best suited for applications that provide their own GUI layer over HTTP and which require static text content such
 * as HTML, CSV and the like.</li>
 * 
 * <li>In development mode the servlet's init method will open the 
 * configuration files and start a thread which watches and reacts to changes to configuration and content files.  
 * Note that after a refresh, the contents of the new resource map are merged into the old one.  This means that
 * it is possible for a request to be processed that references a deleted resource.</li>
 * 
 * <li>Note that in production mode resources are read from the class path once at initialization.</li>
 * 
 * <li>Development mode is enabled by setting the system property {@value #SYS_PROP_DEVELOPMENT_DIR}
 * to a directory whose tree contains configuration and content files.</li>
 * 
 * <li>Use of this servlet implies that it cannot be deployed 
 * to a clustered environment as this class maintains the resource content as state information.</li>
 * </ul>
 * 
 */
public class ResourceServlet extends HttpServlet {

  /**
   * Fixed at class load, so conditional GETs see the same value even after development-mode
   * reloads.
   */
  private static final long LAST_MODIFIED = System.currentTimeMillis();

  /**
   * Name of deployment descriptor init parameter that is split by comma to facilitate multiple configuration files.
   */
  public static final String INIT_PARAM_CONFIG_FILE = "config-files";

  public static final String SYS_PROP_DEVELOPMENT_DIR = "ResourceServlet.development-directory";
  
  private ResourceServletSetup resourceServletSetup;

  @Override
  protected void doGet( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
    // Keys are path info, relative to the servlet mapping. HashMap accepts a null key, so a
    // request without path info just finds nothing.
    String path = request.getPathInfo();
    Resource resource = getResourceForPath( path );
    if( resource == null ) {
      response.setStatus( HttpServletResponse.SC_NOT_FOUND );
      return;
    }

    // Content is always sent as UTF-8, whatever fileEncoding the source file had.
    byte[] bytes = StringTools.toUTF8BytesFromString( resource.getContent() );
    response.setCharacterEncoding( "UTF-8" );
    response.setHeader( "Content-Type", resource.getContentType() );
    // The length is the byte count, not the character count, so multibyte characters are counted
    // correctly.
    response.setContentLength( bytes.length );
    response.getOutputStream().write( bytes );
  }


  /**
   * Returns constant last modified time, the time this class was loaded.
   * @see HttpServlet#getLastModified(HttpServletRequest)
   */
  @Override
  public long getLastModified( HttpServletRequest request ) {
    return LAST_MODIFIED;
  }

  /**
   * @return The resource requested by the specified path or null if unsupported.
   * Note this path is rooted at the servlet's mapping, so deal with it accordingly.
   */
  public Resource getResourceForPath( String path ) {
    // Returns null for unknown paths, which doGet answers with 404.
    return resourceServletSetup.getResourceMap().get( path );
  }

  @Override
  public void init( ServletConfig servletConfig ) throws ServletException {
    super.init( servletConfig );

    List< String > configFiles = getConfigurationFiles();
    File developmentDirectory = getDevelopmentModeDirectory();

    resourceServletSetup = new ResourceServletSetup( configFiles, developmentDirectory );

    // Loads every config synchronously, so init fails if any config or content file cannot be
    // read.
    resourceServletSetup.reload();
  }

  @Override
  public void destroy() {
    resourceServletSetup.destroy();
  }

  private List< String > getConfigurationFiles() {
    String commaSeparatedList = getServletConfig().getInitParameter( INIT_PARAM_CONFIG_FILE );
    if( StringTools.isEmpty( commaSeparatedList ) ) {
      throw new IllegalStateException( "missing servlet init parameter: " + INIT_PARAM_CONFIG_FILE );
    }
    return StringTools.fromString( commaSeparatedList, ",", true );
  }

  private File getDevelopmentModeDirectory() {
    // When the property is unset or empty, null is returned and resources are read from the class
    // path.
    String dirName = System.getProperty( SYS_PROP_DEVELOPMENT_DIR );
    File dir = null;
    if( StringTools.isNotEmpty( dirName ) ) {
      dir = new File( dirName );
      if( ! dir.isDirectory() ) {
        throw new IllegalStateException( "development directory not valid: " + dir.getAbsolutePath() );
      }
    }
    return dir;
  }

}
