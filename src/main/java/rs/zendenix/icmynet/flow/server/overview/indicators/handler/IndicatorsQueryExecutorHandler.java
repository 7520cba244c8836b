/*
 * Answers overview indicator requests by querying the netflow data managers through the
 * EntityManager that EmHolder holds. Each visit overload takes one request kind (interface,
 * exporter, traffic pattern, subnet, subnet set or end user), creates the matching data manager,
 * gives it the EntityManager and loads indicators for the request's start-to-end window. When the
 * request asks for a comparison, the same manager is queried again for the window shifted by the
 * compare offset. Both results are stored on one OverviewIndicatorsData as actual and compare
 * data. All six overloads follow this shape and differ only in the manager type and the key that
 * selects the data.
 */
package rs.zendenix.icmynet.flow.server.overview.indicators.handler;

import java.util.Date;
import java.util.Optional;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.flow.server.overview.CompareUtil;
import rs.zendenix.icmynet.flow.shared.overview.indicators.IndicatorsDataRequestHandler;
import rs.zendenix.icmynet.flow.shared.overview.indicators.OverviewIndicatorsData;
import rs.zendenix.icmynet.flow.shared.overview.request.EndUserDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.ExporterDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.InterfaceDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.SubnetDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.SubnetSetDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.TrafficPatternDataRequest;
import rs.zendenix.icmynet.flow.server.overview.EmHolder;
import rs.zendenix.icmynet.manager.netflow.dataloader.EndUserDataManager;
import rs.zendenix.icmynet.manager.netflow.dataloader.ExporterDataManager;
import rs.zendenix.icmynet.manager.netflow.dataloader.InterfaceDataManager;
import rs.zendenix.icmynet.manager.netflow.dataloader.InterfaceDataManager.InterfaceDescriptor;
import rs.zendenix.icmynet.manager.netflow.dataloader.PatternSubnetDataManager;
import rs.zendenix.icmynet.manager.netflow.dataloader.PatternSubnetDataManager.PatternSubnetRequest;
import rs.zendenix.icmynet.model.netflow.IndicatorsData;

public class IndicatorsQueryExecutorHandler
        extends EmHolder
        implements IndicatorsDataRequestHandler
{
   /**
    * The EntityManager is kept by EmHolder and read as em in every visit overload; the handler
    * holds no other state of its own.
    */
   public IndicatorsQueryExecutorHandler(EntityManager em)
   {
      super(em);
   }

   @Override
   public OverviewIndicatorsData visit(InterfaceDataRequest request)
   {
      // Taken once and passed to both the actual and the compare query, so both use the same
      // reference time even if the first query takes a while.
      final Date now = new Date();

      InterfaceDataManager manager = new InterfaceDataManager();
      // The manager is new for this call and is given the EntityManager before it is queried.
      manager.setEm(em);

      IPAddress exporterAddress = request.getExporterAddress();
      int interfaceIndex = request.getInterfaceIndex();
      // An interface is selected by the pair of exporter address and interface index, wrapped in
      // one descriptor that is reused for the compare query.
      InterfaceDescriptor interfaceToSelect =
              new InterfaceDescriptor(exporterAddress, interfaceIndex);

      Date startDate = request.getStartDate();
      Date endDate = request.getEndDate();

      // The result starts empty: actual data is set on every successful path, and compare data
      // only in compare mode.
      OverviewIndicatorsData result = new OverviewIndicatorsData();

      Optional<IndicatorsData> interfaceIndicatorsData =
              manager.getIndicatorsData(startDate, endDate, now, interfaceToSelect);

      // get() on an empty Optional throws NoSuchElementException, so a missing result ends the
      // whole visit with that exception instead of returning partial data.
      // LoadIndicatorsDataHandler catches any exception that reaches it and reports failure.
      result.setActualData(interfaceIndicatorsData.get());

      // Compare data is filled only when the request asks for it; otherwise setCompareData is
      // never called.
      if (request.isCompare())
      {
         // Both window ends are shifted by the same compare offset through CompareUtil.shiftDate,
         // while now stays the same as in the actual query.
         final Date startCompareDate = CompareUtil.shiftDate(request.getStartDate(), request.getCompareOffsetInMillis());
         final Date endCompareDate = CompareUtil.shiftDate(request.getEndDate(), request.getCompareOffsetInMillis());

         Optional<IndicatorsData> compareData =
                 manager.getIndicatorsData(startCompareDate, endCompareDate,
                         now, interfaceToSelect);
         // The same empty-result rule applies here: an empty compare Optional makes get() throw.
         result.setCompareData(compareData.get());
      }

      return result;
   }

   /**
    * Same steps as the interface overload, with the exporter as the only key.
    */
   @Override
   public OverviewIndicatorsData visit(ExporterDataRequest request)
   {
      final Date now = new Date();

      ExporterDataManager manager = new ExporterDataManager();
      manager.setEm(em);

      // An exporter is selected by its address alone, with no interface index.
      IPAddress exporterAddress = request.getExporterAddress();
      Date startDate = request.getStartDate();
      Date endDate = request.getEndDate();

      OverviewIndicatorsData result = new OverviewIndicatorsData();

      Optional<IndicatorsData> exporterIndicatorsData =
              manager.getIndicatorsData(startDate, endDate, now, exporterAddress);

      result.setActualData(exporterIndicatorsData.get());

      if (request.isCompare())
      {
         final Date startCompareDate = CompareUtil.shiftDate(request.getStartDate(), request.getCompareOffsetInMillis());
         final Date endCompareDate = CompareUtil.shiftDate(request.getEndDate(), request.getCompareOffsetInMillis());

         Optional<IndicatorsData> compareData =
                 manager.getIndicatorsData(startCompareDate, endCompareDate,
                         now, exporterAddress);
         result.setCompareData(compareData.get());
      }

      return result;
   }

   @Override
   public OverviewIndicatorsData visit(TrafficPatternDataRequest request)
   {
      final Date now = new Date();

      // PatternSubnetDataManager serves the pattern, subnet and subnet-set requests; only the
      // selector passed to getIndicatorsData differs.
      PatternSubnetDataManager manager = new PatternSubnetDataManager();
      manager.setEm(em);

      Long patternId = request.getPatternId();
      Date startDate = request.getStartDate();
      Date endDate = request.getEndDate();

      OverviewIndicatorsData result = new OverviewIndicatorsData();

      // fetchPattern builds the selector from the pattern id alone, and a new selector is built
      // the same way for the compare query.
      Optional<IndicatorsData> patternIndicatorsData =
              manager.getIndicatorsData(startDate, endDate,
                      now, PatternSubnetRequest.fetchPattern(patternId));

      result.setActualData(patternIndicatorsData.get());

      if (request.isCompare())
      {
         final Date startCompareDate = CompareUtil.shiftDate(request.getStartDate(), request.getCompareOffsetInMillis());
         final Date endCompareDate = CompareUtil.shiftDate(request.getEndDate(), request.getCompareOffsetInMillis());

         Optional<IndicatorsData> compareData =
                 manager.getIndicatorsData(startCompareDate, endCompareDate,
                         now, PatternSubnetRequest.fetchPattern(patternId));

         result.setCompareData(compareData.get());
      }

      return result;
   }

   @Override
   public OverviewIndicatorsData visit(SubnetDataRequest request)
   {
      final Date now = new Date();

      PatternSubnetDataManager manager = new PatternSubnetDataManager();
      manager.setEm(em);

      Long patternId = request.getPatternId();
      Long subnetId = request.getSubnetId();
      Date startDate = request.getStartDate();
      Date endDate = request.getEndDate();

      OverviewIndicatorsData result = new OverviewIndicatorsData();

      // A subnet is addressed inside a pattern, so both the pattern id and the subnet id go into
      // the selector.
      Optional<IndicatorsData> subnetIndicatorsData =
              manager.getIndicatorsData(startDate, endDate,
                      now, PatternSubnetRequest.fetchSubnet(patternId, subnetId));

      result.setActualData(subnetIndicatorsData.get());

      if (request.isCompare())
      {
         final Date startCompareDate = CompareUtil.shiftDate(request.getStartDate(), request.getCompareOffsetInMillis());
         final Date endCompareDate = CompareUtil.shiftDate(request.getEndDate(), request.getCompareOffsetInMillis());

         Optional<IndicatorsData> compareData =
                 manager.getIndicatorsData(startCompareDate, endCompareDate,
                         now, PatternSubnetRequest.fetchSubnet(patternId, subnetId));

         result.setCompareData(compareData.get());
      }

      return result;
   }

   @Override
   public OverviewIndicatorsData visit(SubnetSetDataRequest request)
   {
      final Date now = new Date();

      PatternSubnetDataManager manager = new PatternSubnetDataManager();
      manager.setEm(em);

      Long patternId = request.getPatternId();
      Long subnetSetId = request.getSubnetSetId();
      Date startDate = request.getStartDate();
      Date endDate = request.getEndDate();

      OverviewIndicatorsData result = new OverviewIndicatorsData();

      // A subnet set is likewise keyed by the pattern id plus the subnet set id.
      Optional<IndicatorsData> setIndicatorsData =
              manager.getIndicatorsData(startDate, endDate,
                      now, PatternSubnetRequest.fetchSubnetSet(patternId, subnetSetId));

      result.setActualData(setIndicatorsData.get());

      if (request.isCompare())
      {
         final Date startCompareDate = CompareUtil.shiftDate(request.getStartDate(), request.getCompareOffsetInMillis());
         final Date endCompareDate = CompareUtil.shiftDate(request.getEndDate(), request.getCompareOffsetInMillis());

         Optional<IndicatorsData> compareData =
                 manager.getIndicatorsData(startCompareDate, endCompareDate,
                         now, PatternSubnetRequest.fetchSubnetSet(patternId, subnetSetId));

         result.setCompareData(compareData.get());
      }

      return result;
   }

   @Override
   public OverviewIndicatorsData visit(EndUserDataRequest request)
   {
      final Date now = new Date();

      EndUserDataManager manager = new EndUserDataManager();
      manager.setEm(em);

      Long userId = request.getEndUserId();
      Date startDate = request.getStartDate();
      Date endDate = request.getEndDate();

      OverviewIndicatorsData result = new OverviewIndicatorsData();

      // An end user is selected by their id alone through EndUserDataManager.
      Optional<IndicatorsData> endUserIndicatorsData =
              manager.getIndicatorsData(startDate, endDate, now, userId);

      result.setActualData(endUserIndicatorsData.get());

      if (request.isCompare())
      {
         final Date startCompareDate = CompareUtil.shiftDate(request.getStartDate(), request.getCompareOffsetInMillis());
         final Date endCompareDate = CompareUtil.shiftDate(request.getEndDate(), request.getCompareOffsetInMillis());

         Optional<IndicatorsData> compareData =
                 manager.getIndicatorsData(startCompareDate, endCompareDate,
                         now, userId);

         result.setCompareData(compareData.get());
      }

      return result;
   }
}
