package kdw.common.jee.web.resource;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implemented by callback performed when loading {@link Resource} instances
 * at startup.
 */
public abstract class ResourceAction implements Runnable {

  /**
   * Assigned by setResources before run. ResourceActionRunnerThread does this before starting the
   * thread.
   */
  private List< Resource > resources;

  // As this is a hierachy there may be dups.
  private final Set< Resource > resourceSet = new HashSet<>();

  @Override
  public void run() {
    act( resources );
  }

  /**
   * Iterates the hierarchy calling {@link #act(Resource)} for each node.
   * Overriders must call this to traverse hierarchy.
   */
  public void act( List< Resource > children ) {
    for( Resource child : children ) {
      // Skips resources already visited by equality, so a resource shared through ref is acted on
      // once and recursion stops at repeats.
      if( resourceSet.contains( child ) ) {
        continue; // dup
      } else {
        resourceSet.add( child );
      }
      act( child );
      act( child.getResources() );
    }
  }

  /**
   * Called once per distinct resource, for a parent before its children.
   */
  public abstract void act( Resource r );

  /**
   * Assigns hierarchy  list.
   */
  public void setResources( List< Resource > resources ) {
    this.resources = resources;
  }

}
