/*
 * The two actions that can be applied to a favorite.
 */
package rs.zendenix.icmynet.flow.client.ui.event;

public enum FavoriteAction {
    ADD,
    REMOVE
}
