/*
 * Answers a load-data command by choosing a loader from the request type: conversation requests go
 * to ConversationDataLoader and every other type to LegacyDataLoader, both built from the same
 * request, sample counts and event flag. The chosen loader runs against the caller's
 * EntityManager, and its result fields and success flag are copied into the response. The related
 * SVG image comes from the loader on the conversation path, or from a file name built here and
 * looked up in SVGCache on the legacy path. Any exception during loading is logged and returns the
 * response with success set to false.
 */
package rs.zendenix.icmynet.flow.server.dataloader.handlers;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.ui.commands.LoadDataCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.LoadDataResponse;
import rs.zendenix.icmynet.flow.server.dataloader.ConversationDataLoader;
import rs.zendenix.icmynet.flow.server.dataloader.DataLoader;
import rs.zendenix.icmynet.flow.server.dataloader.LegacyDataLoader;
import rs.zendenix.icmynet.flow.server.dataloader.SVGCache;
import rs.zendenix.icmynet.model.netflow.params.Selector;
import rs.zendenix.icmynet.model.netflow.params.SmartRequest;
import rs.zendenix.icmynet.view.framework.server.rpc.EmCommandHandler;

public class LoadDataHandler extends EmCommandHandler<LoadDataCommand, LoadDataResponse> {

	private static Logger logger = LogManager.getLogger(LoadDataHandler.class);

	public Class<LoadDataCommand> getCommandClass() {
		return LoadDataCommand.class;
	}

    @Override
    public LoadDataResponse handle(EntityManager em, LoadDataCommand cmd) {
        LoadDataResponse response = new LoadDataResponse();

        DataLoader dla = null;
        boolean isOldDataLoaderUsed = false;
        // The flag set in the default branch later decides where the related image comes from, so
        // any new case added here also needs its image source chosen below.
        switch(cmd.getRequest().getType()) {
            case CONVERSATION:
                dla = new ConversationDataLoader(cmd.getRequest(), cmd.getMainSampleCount(), cmd.getAuxSampleCount(),
                        cmd.isCheckForEvents());
                break;
            default:
                isOldDataLoaderUsed = true;
                dla = new LegacyDataLoader(cmd.getRequest(), cmd.getMainSampleCount(), cmd.getAuxSampleCount(),
                        cmd.isCheckForEvents());
                break;
        }

        try {
            dla.load(em);

            response.setDatasets(dla.getResult().getDatasets());
            response.setLeafTotal(dla.getResult().getLeafTotal());
            response.setPlusPlus(dla.getResult().isPlusPlus());
            response.setSummary(dla.getResult().getSummary());
            response.setTopN(dla.getResult().getTopN());
            // Success is taken from the loader rather than assumed, so a load that ends without
            // throwing can still report failure.
            response.setSuccess(dla.isSuccess());

            if(isOldDataLoaderUsed) {
                response.setRelatedImage(getRelatedImage(cmd.getRequest()));
            } else {
                response.setRelatedImage(dla.getRelatedImage(cmd.getRequest()));
            }

            return response;
        } catch(Exception e) {
            logger.error("Error", e);

            response.setSuccess(false);
            return response;
        }
    }

	/**
	 * Builds an SVG file name as element-type[-group1(sum).group2(sum)].svg and fetches it from
	 * SVGCache; for example PATTERN_SUBNET with no subnet id and no set id, groupings X and Y, and
	 * summarizing Z gives "pattern-<type>-x(z).y(z).svg".
	 */
	private String getRelatedImage(SmartRequest req) {
		// build a name...
		StringBuffer sb = new StringBuffer();
		switch (req.getElement()) {
		case PATTERN_SUBNET:
			sb.append(req.getSubnetId() == null && req.getSetId() == null ? "pattern"
					: "subnet");
			break;
		default:
			sb.append(req.getElement().name().toLowerCase());
			break;
		}
		sb.append("-").append(req.getType().name().toLowerCase());
		List<Selector> grouping = req.getFieldSelectors().getGrouping();
		String summarizing = getSummarizing(req.getFieldSelectors()
				.getSummarizing());
		// When grouping is not empty, its first two selectors are both used, each followed by the
		// same summarizing suffix.
		if (!grouping.isEmpty()) {
			sb.append("-").append(grouping.get(0).name().toLowerCase())
					.append(summarizing).append(".")
					.append(grouping.get(1).name().toLowerCase())
					.append(summarizing);
		}
		sb.append(".svg");
		// get SVG
		return SVGCache.get().getSVG(sb.toString());
	}

	/**
	 * Returns "" for an empty list, "(a)" for one selector and "(a+b)" for two; with three or more
	 * only the first appears, because the second is appended only when the size is exactly 2.
	 */
	private String getSummarizing(List<Selector> sum) {
		StringBuffer sb = new StringBuffer();
		if (!sum.isEmpty()) {
			sb.append("(").append(sum.get(0).name().toLowerCase());
			if (sum.size() == 2) {
				sb.append("+").append(sum.get(1).name().toLowerCase());
			}
			sb.append(")");
		}
		return sb.toString();
	}
}
