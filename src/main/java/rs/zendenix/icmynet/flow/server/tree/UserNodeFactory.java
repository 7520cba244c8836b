/*
 * Converts EndUser entities into UserNameNode objects carrying the user id, domain and username.
 * The list form maps each element through the single-item form, which passes every new node
 * through JpaUtils.removeProxiesFor.
 */
package rs.zendenix.icmynet.flow.server.tree;

import java.util.List;
import java.util.stream.Collectors;

import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserNameNode;
import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.model.netflow.usermapping.EndUser;

public class UserNodeFactory {

    /**
     * Keeps the input order and returns an empty list for an empty input; a null list throws when
     * stream is called on it.
     */
    public final List<UserNameNode> from(List<EndUser> endUsers) {
        return endUsers.stream()
                .map(this::from)
                .collect(Collectors.toList());
    }

    public final UserNameNode from(EndUser endUser) {
        return JpaUtils.removeProxiesFor(transformUserToNode(endUser));
    }

    private UserNameNode transformUserToNode(EndUser endUser) {
        return new UserNameNode(endUser.getUserId(), endUser.getDomain(), endUser.getUsername());
    }
}
