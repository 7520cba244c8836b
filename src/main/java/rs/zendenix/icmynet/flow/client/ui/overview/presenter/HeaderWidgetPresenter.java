/*
 * Fills a header display with an icon, a name and a description for the selected overview item,
 * choosing all three by the item's node type. Exporter, pattern, subnet and subnet-set nodes
 * supply every value directly. Interface and user nodes get their description from an asynchronous
 * server call: the text is cleared first, and the reply is applied only if the same item is still
 * held in currentItem. An item of any other type leaves the header as it was, though it still
 * becomes currentItem.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.presenter;

import com.google.gwt.resources.client.ImageResource;

import rs.zendenix.icmynet.flow.client.ui.commands.LoadUserDetailsCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.LoadUserDetailsResponse;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadInterfaceAddressesCommand;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadInterfaceAddressesResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetSetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserNameNode;
import rs.zendenix.icmynet.flow.client.ui.tree.resource.NetFlowTreeImageBundle;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.utility.shared.StringUtil;
import rs.zendenix.icmynet.flow.client.ui.overview.display.HeaderDisplay;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;

public class HeaderWidgetPresenter extends OverviewPresenter {
   /**
    * Maximum number of user addresses requested in the description text; it is passed as the limit
    * to collectionToStringWithLimit.
    */
   private static final int MAX_USER_IPS_TO_SHOW = 3;
   private HeaderDisplay display;
   /**
    * Item last passed to loadData; callbacks compare it by reference with their own item to drop
    * replies for an earlier selection.
    */
   private CommonDisplayItem currentItem;
   @SuppressWarnings("deprecation")
   private NetFlowTreeImageBundle treeBundle = NetFlowTreeImageBundle.instance;


   public HeaderWidgetPresenter(final HeaderDisplay display) {
      this.display = display;
   }


   @Override
   protected void loadData(final CommonDisplayItem cdi) {
      // sets icon, name and description of the header from the inputed CommonDisplayItem.
      // For interfaces and users the description (addresses) is loaded from the server,
      // therefore it is cleared first
      currentItem = cdi;
      // Type checks run in this order and at most one branch runs per call.
      if (cdi instanceof InterfaceNode) {
         setHeaderIcon(treeBundle.interfaceIcon());
         InterfaceNode interfaceNode = (InterfaceNode) cdi;
         setDisplayName(interfaceNode.getDisplayText());

         LoadInterfaceAddressesCommand cmd = new LoadInterfaceAddressesCommand(Framework.getSession("netflow"));
         // The owning exporter's id together with the SNMP index identifies the interface whose
         // addresses are requested.
         cmd.setExporterId(interfaceNode.getOwner().getId());
         cmd.setSnmpIndex(interfaceNode.getSnmpIndex());
         setDescription("");
         Framework.execute(cmd, new ServiceResponse<LoadInterfaceAddressesResponse>() {
            @Override
            public void onResponse(final LoadInterfaceAddressesResponse result) {
               // A late response is ignored if another item has been selected in the meantime.
               if (currentItem == cdi) {
                  // Interface addresses are joined with a bare comma, unlike the comma-and-space
                  // used for user addresses, and no count limit applies here.
                  setDescription(StringUtil.collectionToString(",", result.getIpSet()));
               }
            }
         });
      } else if (cdi instanceof ExporterNode) {
         ExporterNode exporterNode = (ExporterNode) cdi;
         setHeaderIcon(treeBundle.exporter());
         setDisplayName(exporterNode.getExporterName());
         setDescription(exporterNode.getDisplayAddress().toString());
      } else if (cdi instanceof PatternNode) {
         PatternNode patternNode = (PatternNode) cdi;
         setHeaderIcon(treeBundle.pattern());
         setDisplayName(patternNode.getPatternName());
         setDescription(patternNode.getPatternDescription());
      } else if (cdi instanceof SubnetNode) {
         SubnetNode subnetNode = (SubnetNode) cdi;
         setHeaderIcon(treeBundle.subnet());
         setDisplayName(subnetNode.getSubnetName());
         setDescription(subnetNode.getSubnetAddress().toString());
      } else if (cdi instanceof SubnetSetNode) {
         SubnetSetNode subnetSetNode = (SubnetSetNode) cdi;
         setHeaderIcon(treeBundle.subnetSet());
         setDisplayName(subnetSetNode.getSubnetSetName());
         setDescription(subnetSetNode.getSubnetSetDescription());
      } else if (cdi instanceof UserNameNode) {
         final UserNameNode userNode = (UserNameNode) cdi;
         setHeaderIcon(treeBundle.userIcon());
         setDisplayName(userNode.getFullUsername());
         // Cleared before the request so the previous item's addresses are not shown while the
         // reply is pending.
         setDescription("");
         final String userName = userNode.getUsername();
         final String userDomain = userNode.getDomain();
         final LoadUserDetailsCommand cmd = new LoadUserDetailsCommand(Framework.getSession("netflow"), userName, userDomain);
         // The address lookup is bounded by the start and end of the timeframe inherited from
         // OverviewPresenter, so it covers the same period as the rest of the overview.
         cmd.setStartTime(timeframe.getStart());
         cmd.setEndTime(timeframe.getEnd());
         Framework.execute(cmd, new ServiceResponse<LoadUserDetailsResponse>() {
            @Override
            public void onResponse(LoadUserDetailsResponse result) {
               // As for interfaces, a late response for an item no longer selected is ignored.
               if (result.isSuccess() && currentItem == cdi) {
                  // A failed reply leaves the description empty, as it was cleared above.
                  setDescription(StringUtil.collectionToStringWithLimit(", ", result.getAllAddresses(), MAX_USER_IPS_TO_SHOW));
               }
            }
         });
      }
   }

   /**
    * Each of the three setters writes straight into one widget obtained from the display, so every
    * loadData branch calls them to refresh the header.
    */
   private void setDescription(final String text) {
      display.getDisplayDescription().setText(text);
   }

   private void setDisplayName(final String displayText) {
      display.getDisplayName().setText(displayText);
   }

   private void setHeaderIcon(final ImageResource icon) {
      display.getDisplayImage().setResource(icon);
   }

}
