/*
 * Answers chart overview requests by visiting each request type, building the matching overview
 * controller and running it against the inherited EntityManager. Every visit follows the same
 * sequence: prepareDatasets, fetch the actual window, optionally fetch a comparison window shifted
 * by the request's compare offset, resample to CHART_SAMPLE_COUNT, and return the controller's
 * result. The only shared logic is calculateEndCompareDate, which sets the end of the comparison
 * window and trims it by one TrafficGrain.ONE period when SamplesUtil.isLastTimeframe, checked
 * against the current clock, holds for the actual end.
 */
package rs.zendenix.icmynet.flow.server.overview.chart.handler;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.flow.server.overview.CompareUtil;
import rs.zendenix.icmynet.flow.server.overview.chart.controller.EndUserOverviewController;
import rs.zendenix.icmynet.flow.server.overview.chart.controller.ExporterOverviewController;
import rs.zendenix.icmynet.flow.server.overview.chart.controller.InterfaceOverviewController;
import rs.zendenix.icmynet.flow.server.overview.chart.controller.PatternSubnetOverviewController;
import rs.zendenix.icmynet.flow.shared.overview.chart.ChartDataRequestHandler;
import rs.zendenix.icmynet.flow.shared.overview.chart.OverviewChartData;
import rs.zendenix.icmynet.flow.shared.overview.request.EndUserDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.ExporterDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.InterfaceDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.OverviewDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.SubnetDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.SubnetSetDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.TrafficPatternDataRequest;
import rs.zendenix.icmynet.flow.server.overview.EmHolder;
import rs.zendenix.icmynet.manager.netflow.dataloader.common.SamplesUtil;
import rs.zendenix.icmynet.model.netflow.TrafficGrain;

/**
 * One handler serves any request kind, and each visit creates its own controller, so chart data is
 * not kept between visits.
 */
public class ChartQueryExecutorHandler extends EmHolder implements ChartDataRequestHandler {
  
  /**
   * The EntityManager goes to EmHolder and is read back as the em field by every fetch call.
   */
  public ChartQueryExecutorHandler(EntityManager em) {
    super(em);
  }

  /**
   * Interface charts select data by exporter address and interface index, and both values are
   * passed unchanged to the actual and compare fetches.
   */
  @Override
  public OverviewChartData visit(InterfaceDataRequest request) {
    InterfaceOverviewController overviewController = new InterfaceOverviewController();
    Date startDate = request.getStartDate();
    Date endDate = request.getEndDate();
    IPAddress exporterAddress = request.getExporterAddress();
    int interfaceIndex = request.getInterfaceIndex();

    // Datasets are created before any fetch so that fetched samples have a series to land in.
    overviewController.prepareDatasets();
    overviewController.fetchActualData(em, startDate, endDate, exporterAddress, interfaceIndex);

    if (request.isCompare()) {
      // The same millisecond offset is used three ways: as a Duration for the fetch, to shift the
      // start date, and inside calculateEndCompareDate to shift the end.
      Duration compareOffset = CompareUtil.getCompareOffsetAsDuration(request.getCompareOffsetInMillis());

      Date startCompareDate = CompareUtil.shiftDate(startDate, request.getCompareOffsetInMillis());
      // Taking the end from calculateEndCompareDate instead of shifting it directly keeps the
      // optional one-period trim in one place for all request kinds.
      Date endCompareDate = calculateEndCompareDate(request, endDate);

      overviewController.fetchCompareData(em, startCompareDate, endCompareDate, compareOffset,
          exporterAddress, interfaceIndex);
    }

    // Resampling runs after both fetches, so the actual and compare series are reduced to the same
    // target count together.
    overviewController.resample(CHART_SAMPLE_COUNT);
    return overviewController.getResult();
  }

  /**
   * Exporter charts follow the same flow as interface charts but filter by exporter address only.
   */
  @Override
  public OverviewChartData visit(ExporterDataRequest request) {
    ExporterOverviewController overviewController = new ExporterOverviewController();
    Date startDate = request.getStartDate();
    Date endDate = request.getEndDate();
    IPAddress exporterAddress = request.getExporterAddress();

    overviewController.prepareDatasets();
    overviewController.fetchActualData(em, startDate, endDate, exporterAddress);

    if (request.isCompare()) {
      Duration compareOffset = CompareUtil.getCompareOffsetAsDuration(request.getCompareOffsetInMillis());

      Date startCompareDate = CompareUtil.shiftDate(startDate, request.getCompareOffsetInMillis());
      Date endCompareDate = calculateEndCompareDate(request, endDate);

      overviewController.fetchCompareData(em, startCompareDate, endCompareDate, compareOffset, exporterAddress);
    }

    overviewController.resample(CHART_SAMPLE_COUNT);
    return overviewController.getResult();
  }

  /**
   * Traffic pattern charts use the pattern controller's pattern-specific fetch pair, keyed only by
   * pattern id.
   */
  @Override
  public OverviewChartData visit(TrafficPatternDataRequest request) {
    PatternSubnetOverviewController overviewController = new PatternSubnetOverviewController();
    Date startDate = request.getStartDate();
    Date endDate = request.getEndDate();
    Long patternId = request.getPatternId();

    overviewController.prepareDatasets();
    overviewController.fetchActualPatternData(em, startDate, endDate, patternId);

    if (request.isCompare()) {
      Duration compareOffset = CompareUtil.getCompareOffsetAsDuration(request.getCompareOffsetInMillis());

      Date startCompareDate = CompareUtil.shiftDate(startDate, request.getCompareOffsetInMillis());
      Date endCompareDate = calculateEndCompareDate(request, endDate);

      overviewController.fetchComparePatternData(em, startCompareDate, endCompareDate, compareOffset, patternId);
    }

    overviewController.resample(CHART_SAMPLE_COUNT);
    return overviewController.getResult();
  }

  /**
   * Subnet charts reuse the pattern controller with its subnet fetch pair, passing both the
   * pattern id and the subnet id.
   */
  @Override
  public OverviewChartData visit(SubnetDataRequest request) {
    PatternSubnetOverviewController overviewController = new PatternSubnetOverviewController();
    Date startDate = request.getStartDate();
    Date endDate = request.getEndDate();
    Long patternId = request.getPatternId();
    Long subnetId = request.getSubnetId();

    overviewController.prepareDatasets();
    overviewController.fetchActualSubnetData(em, startDate, endDate, patternId, subnetId);

    if (request.isCompare()) {
      Duration compareOffset = CompareUtil.getCompareOffsetAsDuration(request.getCompareOffsetInMillis());

      Date startCompareDate = CompareUtil.shiftDate(startDate, request.getCompareOffsetInMillis());
      Date endCompareDate = calculateEndCompareDate(request, endDate);

      overviewController.fetchCompareSubnetData(em, startCompareDate, endCompareDate, compareOffset, patternId,
          subnetId);
    }

    overviewController.resample(CHART_SAMPLE_COUNT);
    return overviewController.getResult();
  }

  /**
   * Subnet-set charts work like subnet charts, except that the second id is a subnet set id.
   */
  @Override
  public OverviewChartData visit(SubnetSetDataRequest request) {
    PatternSubnetOverviewController overviewController = new PatternSubnetOverviewController();
    Date startDate = request.getStartDate();
    Date endDate = request.getEndDate();
    Long patternId = request.getPatternId();
    Long subnetSetId = request.getSubnetSetId();

    overviewController.prepareDatasets();
    overviewController.fetchActualSubnetSetData(em, startDate, endDate, patternId, subnetSetId);

    if (request.isCompare()) {
      Duration compareOffset = CompareUtil.getCompareOffsetAsDuration(request.getCompareOffsetInMillis());

      Date startCompareDate = CompareUtil.shiftDate(startDate, request.getCompareOffsetInMillis());
      Date endCompareDate = calculateEndCompareDate(request, endDate);

      overviewController.fetchCompareSubnetSetData(em, startCompareDate, endCompareDate, compareOffset, patternId,
          subnetSetId);
    }

    overviewController.resample(CHART_SAMPLE_COUNT);
    return overviewController.getResult();
  }

  /**
   * End-user charts filter by the end user id taken from the request.
   */
  @Override
  public OverviewChartData visit(EndUserDataRequest request) {
    EndUserOverviewController overviewController = new EndUserOverviewController();
    Date startDate = request.getStartDate();
    Date endDate = request.getEndDate();
    Long userId = request.getEndUserId();

    overviewController.prepareDatasets();
    overviewController.fetchActualData(em, startDate, endDate, userId);

    if (request.isCompare()) {
      Duration compareOffset = CompareUtil.getCompareOffsetAsDuration(request.getCompareOffsetInMillis());

      Date startCompareDate = CompareUtil.shiftDate(startDate, request.getCompareOffsetInMillis());
      Date endCompareDate = calculateEndCompareDate(request, endDate);

      overviewController.fetchCompareData(em, startCompareDate, endCompareDate, compareOffset, userId);
    }

    overviewController.resample(CHART_SAMPLE_COUNT);
    return overviewController.getResult();
  }

  /**
   * The start and end are shifted by the same offset, so the two windows start with equal length.
   * If the check below holds, the end moves one TrafficGrain.ONE period earlier and the compare
   * window becomes one period shorter than the actual one.
   */
  protected Date calculateEndCompareDate(OverviewDataRequest request, Date endDate) {
    Date endCompareDate = CompareUtil.shiftDate(endDate, request.getCompareOffsetInMillis());
    // The check compares endDate and its one-grain extension against new Date(), so the same
    // request can give a different compare end depending on when it runs.
    if (SamplesUtil.isLastTimeframe(endDate, SamplesUtil.extendEndTime(endDate, TrafficGrain.ONE),
        new Date(), TrafficGrain.ONE)) {
      // Only the compare end is trimmed; the actual window passed to the actual-data fetch keeps
      // its full end.
      endCompareDate = Date.from(endCompareDate.toInstant()
          .minus(TrafficGrain.ONE.periodInMinutes(), ChronoUnit.MINUTES));
    }
    return endCompareDate;
  }

}
