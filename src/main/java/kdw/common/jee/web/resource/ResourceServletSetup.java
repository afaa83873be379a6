/*
 * Builds and maintains the path-to-resource map that the servlet reads. A reload reads each
 * configuration file, loads resource content, starts an optional action thread, and collects all
 * top-level resources into one map keyed by path. The new map is merged into the shared
 * synchronized map. In development mode the configuration and content files are registered with
 * the file monitor, and any change calls fileModified, which runs reload again.
 */
package kdw.common.jee.web.resource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import kdw.common.system.file.listener.FileChangeListener;
import kdw.common.system.file.listener.FileMonitor;

/**
 * Loads configuration files into Resource cache used by server.
 */
class ResourceServletSetup implements FileChangeListener {

  private static final String DEVELOPMENT_LOG_STRING = "*** DEVELOPMENT MODE ***";
  private static final Logger logger = Logger.getLogger( ResourceServletSetup.class.getName() );

  /**
   * Maps the servlet path to its resource. Synchronized, since development-mode reloads write it
   * while requests read it.
   */
  private final Map< String, Resource > resourceMap = Collections.synchronizedMap( new HashMap<>() );

  private final ResourceConfigReader resourceConfigReader = new ResourceConfigReader();
  private final ResourceMapBuilder resourceMapBuilder = new ResourceMapBuilder();
  private final FileMonitor fileMonitor = new FileMonitor( 500L, TimeUnit.MILLISECONDS );
  /**
   * Shares the same StreamProvider as the config reads, so content comes from the development
   * directory or the class path, matching the configuration files.
   */
  private final ResourceContentLoader resourceContentLoader;
  private final List< String > configFiles;
  private final StreamProvider streamProvider;

  /**
   * Overwritten for each configuration that enables an action, so only the last started thread is
   * kept.
   */
  private Thread thread;

  /**
   * @param configFiles list of XML files that configure this servlet.
   * @param developmentModeDirectory File representing the root directory of development content and config files.
   */
  ResourceServletSetup( List< String > configFiles, File developmentModeDirectory ) {
    this.configFiles = configFiles;
    this.streamProvider = new StreamProvider( developmentModeDirectory );
    this.resourceContentLoader = new ResourceContentLoader( streamProvider );
    // Registering here is what makes fileModified run when a monitored file changes.
    fileMonitor.addListener( this );
  }

  public void reload() {
    long startTime = System.currentTimeMillis();
    try {
      // setupImpl finishes before putAll runs, so a failed reload leaves the map unchanged.
      // Because putAll merges rather than replaces, paths dropped from the configuration stay
      // mapped. Any failure is logged and rethrown as an unchecked exception.
      resourceMap.putAll( setupImpl() );
    } catch ( Throwable t ) {
      logger.log( Level.SEVERE, t.getMessage(), t );
      throw new RuntimeException( t );
    }
    long elapsed = System.currentTimeMillis() - startTime;
    logReload( elapsed );
  }

  private void logReload( long time ) {
    // The prefix is empty in production mode.
    StringBuilder b = new StringBuilder( streamProvider.isDevelopmentMode() ? DEVELOPMENT_LOG_STRING : "" );
    b.append( " ResourceServlet loaded " + resourceMap.size() );
    b.append( " paths from " + configFiles.size() );
    b.append( " files in " + time + " ms." );
    logger.info( b.toString() );
  }

  private Map< String, Resource > setupImpl() throws Exception {
    List< Resource > topLevelResourcesFromAllConfigs = new ArrayList<>();
    for( String configFile : configFiles ) {
      ResourceConfig config = resourceConfigReader.read( streamProvider.getStream( configFile ) );
      // Content is loaded before any action thread starts, so the action receives resources whose
      // content is already set.
      resourceContentLoader.load( config.getResources() );
      if( config.isActionEnabledAndSet() ) {
        @SuppressWarnings("unchecked")
        Class< ResourceAction > actionClass = ( Class< ResourceAction > ) Class.forName( config.getActionClass() );
        // The class needs an accessible no-arg constructor. ResourceActionRunnerThread starts
        // itself in its constructor.
        thread = new ResourceActionRunnerThread( actionClass.newInstance(), config.getResources() );
      }
      topLevelResourcesFromAllConfigs.addAll( config.getResources() );
    }

    if( streamProvider.isDevelopmentMode() ) {
      setupFileListeners( configFiles, topLevelResourcesFromAllConfigs );
    }

    // A single list spans every configuration file, so a path repeated in two files is rejected as
    // a duplicate.
    return resourceMapBuilder.build( topLevelResourcesFromAllConfigs );
  }

  public void destroy() {
    fileMonitor.stop();
  }

  private void setupFileListeners( List< String > configFiles, List< Resource> allResources ) {
    for( String configFile : configFiles ) {
      // getFileForResource throws if the file does not exist, which aborts the reload.
      fileMonitor.monitor( streamProvider.getFileForResource( configFile ) );
    }
    for( Resource resource : allResources ) {
      for( String fileName : resource.getAllFiles() ) {
        fileMonitor.monitor( streamProvider.getFileForResource( fileName ) );
      }
    }
    fileMonitor.start();
  }

  /**
   * @return Thread running the ResourceAction specified by the config file or null if none.
   */
  protected Thread getThread() {
    return thread;
  }

  public Map< String, Resource > getResourceMap() {
    return resourceMap;
  }

  @Override
  public void fileModified( File file ) {
    logger.info( DEVELOPMENT_LOG_STRING + ": Reloading. File changed: " + file.getAbsolutePath() );
    // A failing reload rethrows its RuntimeException to whichever code invoked this listener.
    reload();
  }

}
