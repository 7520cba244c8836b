package rs.zendenix.icmynet.flow.client.ui.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * This event is fired when a part of the structure changes
 */
public class StructureChangeEvent extends GwtEvent<StructureChangeEvent.Handler>
{
   /**
    * Interface to be implemented by classes
    * that are ready to receive this event
    */
   public interface Handler extends EventHandler
   {
      void onStructureChanged(StructureChangeEvent data);
   }
   
   public enum StructureType {
      ALL, PATTERN, SUBNET, SET, EXPORTER, USER
   }
   
   /**
    * Stays null when the no-argument constructor is used, so handlers must cope with a missing
    * structure type.
    */
   private StructureType structureType;
   
   /**
    * Holds an instance of the event type, it's a unique object
    */
   public static final Type<StructureChangeEvent.Handler> TYPE = new Type<>();
   
   /**
    * Default constructor
    */
   public StructureChangeEvent()
   {
      
   }
   
   public StructureChangeEvent(StructureType type) {
      structureType = type;
   }
   
   /**
    * Needed so GWT knows about this unique object
    */
   @Override
   public Type<StructureChangeEvent.Handler> getAssociatedType()
   {
      return TYPE;
   }
   
   /**
    * Passes this event to the handler
    */
   @Override
   protected void dispatch(StructureChangeEvent.Handler handler)
   {
      // Passes the whole event so handlers can read its structure type.
      handler.onStructureChanged(this);
   }

   public StructureType getStructureType() {
      return structureType;
   }

   /**
    * The type is mutable, so one event instance can be changed and fired again with another type.
    */
   public void setStructureType(StructureType structureType) {
      this.structureType = structureType;
   }
}
