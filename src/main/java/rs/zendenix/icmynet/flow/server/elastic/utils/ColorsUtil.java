/*
 * Picks the chart color for one result row, keyed by what the request is about and which tab it
 * shows. The special Others and Total rows get fixed colors from `Colors`, and Overview requests
 * get no color at all. Every other row's color comes from the shared `Colors` store. That lookup
 * runs while holding the mutex owned by `ColorCacheCleanerJob`. Any failure is logged and turns
 * into a null color.
 */
package rs.zendenix.icmynet.flow.server.elastic.utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.elastic.TabPanelView;
import rs.zendenix.icmynet.elastic.TableDefaultRows;
import rs.zendenix.icmynet.flow.dataremoval.ColorCacheCleanerJob;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;
import rs.zendenix.icmynet.utility.Colors;

public class ColorsUtil {

	private static Logger logger = LogManager.getLogger(ColorsUtil.class);

	/**
	 * Builds a node key from the configuration type, the view and the request ids, then asks
	 * `Colors` for the color under that node key, the view name and `keyForColor`. The
	 * configuration type and view are read before the `try`, so these two calls throw to the
	 * caller if either is null.
	 */
	public static String getColor(String keyForColor, String name, RestRequest request) {

		String nodeTypeKey = request.getConfigurationType().name();
		String viewKey = request.getView().name();

		try {
			// Row names are compared case-insensitively, and these two rows return before any key
			// is built or lock taken.
			if (TableDefaultRows.OTHERS.getName().equalsIgnoreCase(name)) {
				return Colors.getInstance().getOthersColor();
			}

			if (TableDefaultRows.TOTAL.getName().equalsIgnoreCase(name)) {
				return Colors.getInstance().getBlack();
			}

			if (request.getConfigurationType().equals(ConfigurationType.INTERFACE)) {
				nodeTypeKey = ConfigurationType.INTERFACE.name() + "-" + request.getFirstId() + "-" + request.getSecondId();
			} else if (request.getView().equals(TabPanelView.INTERFACE)) {
				nodeTypeKey = ConfigurationType.EXPORTER.name() + "-" + request.getFirstId();
			} else if (request.getConfigurationType().equals(ConfigurationType.SUBNET)) {
				nodeTypeKey = ConfigurationType.SUBNET.name() + "-" + request.getFirstId() + "-" + request.getSecondId();
			} else if (request.getConfigurationType().equals(ConfigurationType.SUBNET_SET)) {
				nodeTypeKey = ConfigurationType.SUBNET_SET.name() + "-" + request.getFirstId() + "-" + request.getSecondId();
			} else if (request.getView().equals(TabPanelView.ALL_EXPORTERS)) {
				nodeTypeKey = ConfigurationType.ALL_EXPORTERS.name();
			} else if (request.getView().equals(TabPanelView.ALL_INTERFACES)) {
				nodeTypeKey = ConfigurationType.ALL_INTERFACES.name();
			} else if (request.getView().equals(TabPanelView.ALL_USERS)) {
				// In the All Users view only a DOMAIN configuration gets the id suffix. Other
				// types keep the bare type name as the node key.
				if (request.getConfigurationType().equals(ConfigurationType.DOMAIN)) {
					nodeTypeKey += "-" + request.getFirstId();
				}
			} else {
				nodeTypeKey += "-" + request.getFirstId();
			}

			if (viewKey.equals(TabPanelView.OVERVIEW.name())) {
				return null;
			}

			if (request.getView().equals(TabPanelView.CONVERSATION) || request.getView().equals(TabPanelView.HOST)) {
				// Upper-casing makes keys in these two views match no matter how the address or
				// conversation text was cased.
				keyForColor = keyForColor.toUpperCase();
			}

			// The same lock is held by the color cache cleaner job, so the lookup cannot overlap
			// with that job while it holds it.
			ColorCacheCleanerJob.getMutexLock().lock();
			String color = Colors.getInstance().get(nodeTypeKey, viewKey, keyForColor);
			ColorCacheCleanerJob.getMutexLock().unlock();

			return color;
		} catch (Exception e) {
			logger.error("Could not resovle color");
			e.printStackTrace();
			return null;
		}
	}

}
