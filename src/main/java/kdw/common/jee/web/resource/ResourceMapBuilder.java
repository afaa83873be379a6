package kdw.common.jee.web.resource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides method to build a map of path=resource objects built from {@link Resource} models
 * Checks for duplicate path values.
 */
class ResourceMapBuilder {

  public Map< String, Resource > build( List< Resource > resources ) {
    Map< String, Resource > map = new HashMap<>();
    buildImpl( resources, map );
    return map;
  }

  private Map< String, Resource > buildImpl( List< Resource > resources, Map< String, Resource > map ) {
    for( Resource resource : resources ) {
      // Skips resources already mapped, so a resource shared through ref raises no duplicate path
      // error. The check scans all map values.
      if( map.values().contains( resource ) ) {
        continue;
      }
      if( resource.isPathSet() ) {
        if( map.containsKey( resource.getPath() ) ) {
          throw new IllegalStateException( "duplicate path: " + resource.getPath() );
        }
        map.put( resource.getPath(), resource );
      }
      buildImpl( resource.getResources(), map );
    }
    return map;
  }

}
