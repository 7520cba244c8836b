package rs.zendenix.icmynet.flow.client.ui.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

public class TabClickEvent extends GwtEvent<TabClickEvent.Handler>
{
   public interface Handler extends EventHandler
   {
      void onClick(int index);
   }
   
   /**
    * Holds an instance of the event type, it's a unique object
    */
   public static final Type<Handler> TYPE = new Type<>();
   
   /**
    * Stays 0 with the no-argument constructor, which handlers cannot tell apart from a click on
    * the first tab.
    */
   private int index;
   
   /**
    * Default constructor
    */
   public TabClickEvent()
   {
      
   }
   
   public TabClickEvent(int index)
   {
      this.index = index;
   }
   
   public int getIndex()
   {
      return index;
   }
   
   /**
    * Needed so GWT knows about this unique object
    */
   @Override
   public Type<Handler> getAssociatedType()
   {
      return TYPE;
   }
   
   @Override
   protected void dispatch(Handler handler)
   {
      // Handlers receive only the index, not the event, so they cannot inspect its source.
      handler.onClick(index);
   }
}
