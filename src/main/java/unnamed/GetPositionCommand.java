/*
 * Handles GETCURPOS. When the second response element matches the user's id, it requests a
 * position from the channel. Once the position arrives, it queues a reply carrying it.
 */
package unnamed;

public final class GetPositionCommand extends NamedTask
{
  
  public GetPositionCommand()
  {
    super("GETCURPOS");
  }
  
  public final Response handleResponse(Object[] response)
  {
    trace("CommandGetCurrentPosition");
    if (response[1].toString().equals(userId))
    {
      Channel.getInstance().requestPosition(new LocationListener()
      {        
        public final void onLocation(final LocationStore location)
        {
              CommandDispatcher.register(new RequestPositionCommand(location));
          logMessage("send requested position");
        }
      });
      trace("correct ID");
    }
    return new Response();
  }
}
