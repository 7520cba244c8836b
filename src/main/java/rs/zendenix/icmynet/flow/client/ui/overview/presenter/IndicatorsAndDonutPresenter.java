package rs.zendenix.icmynet.flow.client.ui.overview.presenter;

import java.util.List;

import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadIndicatorsDataCommand;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadIndicatorsDataResponse;
import rs.zendenix.icmynet.flow.shared.overview.indicators.OverviewIndicatorsData;
import rs.zendenix.icmynet.flow.shared.overview.request.OverviewDataRequest;
import rs.zendenix.icmynet.model.netflow.IndicatorsData;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;

/**
 * Overview presenter that will fetch {@link IndicatorsData} from the server and notify all registered {@link PresenterListener}
 * about the result.<br><br>
 *
 * Needed, so that we can interchangeably use {@link IndicatorsData} in all donut charts.
 *
 */
public class IndicatorsAndDonutPresenter extends OverviewPresenter
{
    /**
     * Which overload is called depends on whether the request was a compare request.
     * Implementations must handle both.
     */
    public interface PresenterListener
    {
        /**
         * Called when a single {@link IndicatorsData} is received along with some overview display object
         */
        void onDataLoad(IndicatorsData actualData, CommonDisplayItem cdi);

        /**
         * Called when double {@link IndicatorsData} is received along with some overview display object
         */
        void onDataLoad(IndicatorsData actualData, IndicatorsData compareData, CommonDisplayItem cdi);
    }

    private List<PresenterListener> listeners;

    public IndicatorsAndDonutPresenter(final List<PresenterListener> listeners)
    {
        this.listeners = listeners;
    }

    @Override
    protected void loadData(final CommonDisplayItem cdi)
    {
        final OverviewDataRequest request = buildRequest(cdi, timeframe, super.isCompare());
        if (request == null)
        {
            // With no request, listeners get empty data in single mode, so the displays are
            // cleared instead of keeping stale values.
            notifyListeners(OverviewIndicatorsData.empty(), cdi, false);
            return;
        }
        final LoadIndicatorsDataCommand cmd = new LoadIndicatorsDataCommand(Framework.getSession("netflow"));
        cmd.setRequest(request);
        Framework.execute(cmd, new ServiceResponse<LoadIndicatorsDataResponse>()
        {
            @Override
            public void onResponse(final LoadIndicatorsDataResponse result)
            {
                if (result.isSuccess())
                {
                    notifyListeners(result.getIndicatorsData(), cdi, request.isCompare());
                } else
                {
                    // A failed response is handled the same way as empty data, but the compare
                    // flag is kept so the compare display is cleared too.
                    notifyListeners(OverviewIndicatorsData.empty(), cdi, request.isCompare());
                }
            }
        });
    }

    private void notifyListeners(final OverviewIndicatorsData overviewIndicatorsData, CommonDisplayItem cdi, boolean compare)
    {
        // A null listener list is allowed and simply notifies no one.
        if (listeners != null)
        {
            for (PresenterListener listener : listeners)
            {
                if (compare)
                {
                    listener.onDataLoad(overviewIndicatorsData.getActualData(), overviewIndicatorsData.getCompareData(), cdi);
                } else
                {
                    listener.onDataLoad(overviewIndicatorsData.getActualData(), cdi);
                }
            }
        }
    }
}
