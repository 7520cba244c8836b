/*
 * Builds a tree of raw flow files for a requested timeframe. The archive and legacy folder paths
 * come from system properties, with defaults, and the entity manager is closed once they are read.
 * The archive is walked as nested numeric folders for year, month, day and hour. Each folder gets
 * a timeframe that is derived from its parent's start and pruned when it does not overlap the
 * request, and each leaf file is kept when the timestamp in its name falls in range. Flat legacy
 * files are then parsed by name and grouped into month, day and hour nodes added to the same list.
 */
package rs.zendenix.icmynet.flow.server.rawdata.handlers;

import java.io.File;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.archiver.FileDateFormat;
import rs.zendenix.icmynet.flow.client.ui.rawdata.commands.RawDataTreeCommand;
import rs.zendenix.icmynet.flow.client.ui.rawdata.commands.RawDataTreeResponse;
import rs.zendenix.icmynet.flow.shared.rawdata.FileNode;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManager;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManagerImpl;
import rs.zendenix.icmynet.model.netflow.configuration.FlowConfigurationDefaults;
import rs.zendenix.icmynet.view.commons.util.state.Timeframe;
import rs.zendenix.icmynet.view.framework.client.state.timeframe.TimeframeFactory;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class FlowRawDataTreeHandler implements CommandHandler<RawDataTreeCommand, RawDataTreeResponse> {
	private static final Logger logger = LogManager.getLogger(FlowRawDataTreeHandler.class);

	public Class<RawDataTreeCommand> getCommandClass() {
		return RawDataTreeCommand.class;
	}

	/*
	 * The handle() method returns a tree of files and folders. It iterates over primary folders (containing files) and optionally secondary folder.
	 * The tree is created based on the timeframe that is contained in the command. All files that overlap with this timeframe will be included in the
	 * resulting tree.
	 */
	@Override
	public RawDataTreeResponse handle(RawDataTreeCommand cmd) {
		RawDataTreeResponse response = new RawDataTreeResponse();
		SystemPropertiesManager sm = new SystemPropertiesManagerImpl();
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		sm.setEm(em);
		String folder = sm.getTextProperty("netflow", FlowConfigurationDefaults.ARCHIVE_FOLDER.getName());
		if (folder == null) {
			folder = (String) FlowConfigurationDefaults.ARCHIVE_FOLDER.getDefaultValue();
		}
		String legacyFolder = sm.getTextProperty("netflow", FlowConfigurationDefaults.LEGACY_FOLDER.getName());
			if (legacyFolder == null) {
				legacyFolder = (String) FlowConfigurationDefaults.LEGACY_FOLDER.getDefaultValue();
			}
		em.close();
		try {
			File archive = new File(folder);
			if (!archive.isDirectory()) {
				throw new IllegalArgumentException("Missing archive directory structure");
			}
			List<FileNode> nodes = new ArrayList<FileNode>();
			// Top-level entries must be directories with numeric names, taken as years; anything
			// else is skipped.
			File[] folders = archive.listFiles();
			for (File f : folders) {
				if (f.isDirectory()) {
					try {
						Timeframe tf = getFolderTimeframe(Integer.parseInt(f.getName()), null, Calendar.YEAR);
						if (overlapsRequestedTimeframe(cmd.getTimeframe(), tf)) {
							nodes.addAll(process(f, 0, cmd.getTimeframe(), tf));
						}
					} catch (NumberFormatException e) {
						// ignore
					}
				}
			}

			// handle legacy raw files (not archived)
			File legacyArchive = new File(legacyFolder);
			// A missing legacy folder is not an error; only the archive folder is required.
			if(legacyArchive.isDirectory()) {
				File[] allFiles = legacyArchive.listFiles();
				if(allFiles.length > 0) {
					processLegacyRawFiles(nodes, allFiles, cmd.getTimeframe());
				}
			}

			response.setNodes(nodes);
			response.setSuccess(true);
		} catch (Exception e) {
			response.setSuccess(false);
			response.setMessage(e.getMessage());
			logger.error(e.getMessage(), e);
		}
		return response;
	}

	/**
	 * The level counts depth below the year folder: 0 holds months, 1 holds days and 2 holds
	 * hours. The level picks both the calendar field for child timeframes and the label style.
	 */
	private List<FileNode> process(File file, int level, Timeframe requested, Timeframe owning) {
		List<File> files = Arrays.asList(file.listFiles());
		// Sorts numeric directories ascending and ahead of files, and files by name. A non-numeric
		// directory compares as greater and is skipped below.
		Collections.sort(files, new Comparator<File>() {
			public int compare(File f1, File f2)
			{
				if (f1.isDirectory()) {
					if (f2.isDirectory()) {
						try {
							return new Integer(f1.getName()).compareTo(new Integer(f2.getName()));
						} catch (NumberFormatException e) {
							return 1;
						}
					} else {
						return -1;
					}
				} else {
					if (f2.isDirectory()) {
						return 1;
					} else {
						return f1.getName().compareTo(f2.getName());
					}
				}
			}
		});

		List<FileNode> nodes = new ArrayList<FileNode>();
		for (File f : files) {
			if (f.isDirectory()) {
				try {
					Timeframe tf = getFolderTimeframe(Integer.parseInt(f.getName()), owning, getTimeframeField(level));
					if (overlapsRequestedTimeframe(requested, tf)) {
						FileNode node = new FileNode(getName(file, f, level));
						node.setChildren(process(f, level + 1, requested, tf));
						nodes.add(node);
					}
				} catch (NumberFormatException e) {
					// ignore folders with non-numeric names
				}
			} else {
				if (fitsTimeframe(requested, f)) {
					nodes.add(new FileNode(f.getName(), f.length()));
				}
			}
		}

		return nodes;
	}

	/**
	 * Keeps files whose name time is inside the request, inclusive of both ends, and sorts them by
	 * name descending. Each new group node is inserted at index 0, so processing newest first
	 * leaves the groups in ascending order. Existing nodes are found by indexOf, which relies on
	 * FileNode.equals.
	 */
	private void processLegacyRawFiles(List<FileNode> nodes, File[] allFiles, Timeframe tf) {
		FileDateFormat format = new FileDateFormat();
		long startTime = tf.getStart().getTime();
		long endTime = tf.getEnd().getTime();
		String[] months = new DateFormatSymbols(Locale.getDefault()).getShortMonths();
		ArrayList<LegacyRawFileInfo> legacyFiles = new ArrayList<LegacyRawFileInfo>();
		for(File file : allFiles) {
			try {
				Date fileDate = format.parse(file.getName().substring(0, file.getName().length()-4));
				if(startTime <= fileDate.getTime() && endTime >= fileDate.getTime()) {
					legacyFiles.add(new LegacyRawFileInfo(file.getName(), file.length()));
				}
			} catch(ParseException e) {
				//Ignore wrong filename
			}
		}
		Collections.sort(legacyFiles, Collections.reverseOrder());

		for(LegacyRawFileInfo file : legacyFiles) {
			// Months are 1 to 12 in the name, hence the minus one into the locale's short month
			// names.
			FileNode monthYearNode = new FileNode(months[file.getMonth() - 1] + " - " + file.getYear());
			int index = nodes.indexOf(monthYearNode);
			if(index >= 0) {
				monthYearNode = nodes.get(index);
			} else {
				nodes.add(0, monthYearNode);
			}

			FileNode dayMonthNode = new FileNode(file.getDay() + ". " + months[file.getMonth()-1]);
			index = monthYearNode.getChildren() == null ? -1 : monthYearNode.getChildren().indexOf(dayMonthNode);
			if(index >= 0) {
				dayMonthNode = monthYearNode.getChildren().get(index);
			} else {
				if(monthYearNode.getChildren() == null) {
					// A node without children gets its first child through addChild, because
					// getChildren is still null.
					monthYearNode.addChild(dayMonthNode);
				} else {
					monthYearNode.getChildren().add(0, dayMonthNode);
				}
			}

			FileNode hourNode = new FileNode(file.getHour() + "h");
			index = dayMonthNode.getChildren() == null ? -1 : dayMonthNode.getChildren().indexOf(hourNode);
			if(index >= 0) {
				hourNode = dayMonthNode.getChildren().get(index);
			} else {
				if(dayMonthNode.getChildren() == null) {
					dayMonthNode.addChild(hourNode);
				} else {
					dayMonthNode.getChildren().add(0, hourNode);
				}
			}

			FileNode legacyFile = new FileNode(file.getFileName(), file.getSize());
			if(hourNode.getChildren() == null) {
				hourNode.addChild(legacyFile);
			} else {
				// Files within one hour are kept in ascending name order.
				insertIntoRightPosition(hourNode.getChildren(), legacyFile);
			}
		}
	}

	/**
	 * Labels match those made for legacy files. A month folder 3 under year folder Y becomes "Mar
	 * - Y", a day folder 5 under month 3 becomes "5. Mar", and an hour folder 14 becomes "14h".
	 */
	private String getName(File parent, File file, int level) {
		String[] symbols = new DateFormatSymbols(Locale.getDefault()).getShortMonths();
		switch (level) {
		case 0:
			return symbols[Integer.parseInt(file.getName()) - 1] + " - " + parent.getName();
		case 1:
			return file.getName() + ". " + symbols[Integer.parseInt(parent.getName()) - 1];
		case 2:
			return file.getName() + "h";
		default:
			return file.getName();
		}
	}

	/**
	 * Returns timeframe object that represents the timeframe for the given folder
	 *
	 * @param value folder value (year, month, day or hour)
	 * @param owning timeframe of the parent folder, or null
	 * @param field calendar field the value stands for
	 * @return
	 */
	private Timeframe getFolderTimeframe(int value, Timeframe owning, int field) {
		// When owning is given, its start replaces the whole calendar, so the zeroed minutes and
		// seconds come from the parent's own start.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		if (owning != null) {
			cal.setTime(owning.getStart());
		}
		switch (field) {
		case Calendar.YEAR:
			// value is year
			cal.set(Calendar.YEAR, value);
			cal.set(Calendar.MONTH, 0);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			break;
		case Calendar.MONTH:
			// value is month
			cal.set(Calendar.MONTH, value - 1);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			break;
		case Calendar.DAY_OF_MONTH:
			// value is day of month
			cal.set(Calendar.DAY_OF_MONTH, value);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			break;
		case Calendar.HOUR_OF_DAY:
			// value is hour of day
			cal.set(Calendar.HOUR_OF_DAY, value);
			break;
		}
		Date start = cal.getTime();
		// The end is one unit later minus one second. For value 3 with field MONTH, the start is
		// the first of March at 00:00:00 and the end is the last day of March at 23:59:59.
		cal.add(field, 1);
		cal.add(Calendar.SECOND, -1);
		Date end = cal.getTime();
		return TimeframeFactory.from(start, end);
	}

	private int getTimeframeField(int level) {
		switch (level) {
		case 0:
			return Calendar.MONTH;
		case 1:
			return Calendar.DAY_OF_MONTH;
		case 2:
			return Calendar.HOUR_OF_DAY;
		default:
			return 0;
		}
	}

	/**
	 * Uses strict comparisons, so ranges that only touch at an edge do not overlap, and any null
	 * timeframe or bound gives false.
	 */
	private boolean overlapsRequestedTimeframe(Timeframe requested, Timeframe given) {
		if (requested == null || given == null) {
			return false;
		}
		if (requested.getEnd() == null || given.getStart() == null) {
			return false;
		}
		if (requested.getStart() == null || given.getEnd() == null) {
			return false;
		}
		return requested.getEnd().getTime() > given.getStart().getTime() && requested.getStart().getTime() < given.getEnd().getTime();
	}

	/**
	 * Parses the name without its last four characters; the match is inclusive at both ends, and
	 * an unparsable name is excluded.
	 */
	private boolean fitsTimeframe(Timeframe requested, File file) {
		try {
			FileDateFormat format = new FileDateFormat();
			Date fileDate = format.parse(file.getName().substring(0, file.getName().length() - 4));
			return requested.getStart().getTime() <= fileDate.getTime() && requested.getEnd().getTime() >= fileDate.getTime();
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * Puts the file before the first child whose name sorts after it, or at the end.
	 */
	private void insertIntoRightPosition(List<FileNode> children, FileNode legacyFile) {
		for(int index = 0; index < children.size(); index++) {
			if(children.get(index).getName().compareTo(legacyFile.getName()) > 0) {
				children.add(index, legacyFile);
				return;
			}
		}
		children.add(legacyFile);
	}

}
