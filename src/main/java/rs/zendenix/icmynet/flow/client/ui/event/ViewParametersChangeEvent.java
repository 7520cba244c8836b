package rs.zendenix.icmynet.flow.client.ui.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * This event is fired when a view parameter changes
 */
public class ViewParametersChangeEvent extends GwtEvent<ViewParametersChangeHandler>
{
   /**
    * Holds an instance of the event type, it's a unique object
    */
   public static final Type<ViewParametersChangeHandler> TYPE = new Type<>();
   
   private ViewParametersType type;
   
  
   /**
    * This is the only constructor, so every event is built with a type, though nothing here
    * rejects null.
    */
   public ViewParametersChangeEvent(ViewParametersType type)
   {
      this.type = type;
   }

   public ViewParametersType getType() {
      return type;
   }

   @Override
   protected void dispatch(ViewParametersChangeHandler handler)
   {
      // Hands over the event itself, so handlers read the changed parameter through getType().
      handler.onChange(this);
   }
   
   @Override
   public Type<ViewParametersChangeHandler> getAssociatedType()
   {
      return TYPE;
   }
}
