package kdw.common.jee.web.resource;

import java.util.List;

/**
 * Runnables that implement {@link ResourceAction} will be executed by an instance of this class.
 */
class ResourceActionRunnerThread extends Thread {

  /**
   * Resources are assigned before start, so the action sees them when run begins. The thread is
   * named after the action class.
   */
  public ResourceActionRunnerThread( ResourceAction action, List<Resource> resources ) {
    super( action );
    action.setResources( resources );
    setName( action.getClass().getSimpleName() );
    start();
  }

}
