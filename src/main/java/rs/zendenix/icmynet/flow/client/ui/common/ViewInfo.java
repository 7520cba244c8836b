/*
 * Kinds of views, listed as constants with no data or behaviour of their own.
 */
package rs.zendenix.icmynet.flow.client.ui.common;

public enum ViewInfo {
	PATTERN_OVERVIEW, EXPORTER_OVERVIEW, RAW_DATA, EXPORTER_VIEW, PATTERN_VIEW, SET_VIEW, SYSTEM_OVERVIEW, EXPORTER_TAG_VIEW,
	ALL_USERS_OVERVIEW, USER_DOMAIN_OVERVIEW, USER_MAPPING_VIEW
}
