/*
 * Adds or removes a favorite for the user of the calling session. handle looks up the session's
 * credentials and refuses guests. Otherwise, in one transaction on its own EntityManager, it
 * either deletes the Favorite carried by the command or inserts a new one. The new Favorite is
 * built from a tree node by createFavoriteFromObject and inserted under the session tag and user
 * id. Failures roll the transaction back and return an unsuccessful response, and the
 * EntityManager is closed on every path.
 */
package rs.zendenix.icmynet.flow.server.favorite;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.ui.commands.FavoriteCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.FavoriteResponse;
import rs.zendenix.icmynet.flow.client.ui.event.FavoriteAction;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetSetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserNameNode;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.core.FavoritesManager;
import rs.zendenix.icmynet.model.common.Favorite;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.Subdevice;
import rs.zendenix.icmynet.model.login.module.UserType;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.model.netflow.usermapping.EndUser;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.framework.client.service.aa.UserCredentials;
import rs.zendenix.icmynet.view.framework.server.rpc.ActiveSessions;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class FavoriteHandler implements CommandHandler<FavoriteCommand,FavoriteResponse> {

	private static Logger logger = LogManager.getLogger(FavoriteHandler.class);

	public Class<FavoriteCommand> getCommandClass() {
		return FavoriteCommand.class;
	}

	@Override
	public FavoriteResponse handle(FavoriteCommand cmd) {
		FavoriteResponse response = new FavoriteResponse();
		// Each call creates its own EntityManager, so nothing is shared between requests; the
		// finally block closes it whatever happens.
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();

		try {

			UserCredentials credentials = ActiveSessions.instance().get(cmd.getSession().getToken());
			// Guests are turned away before any transaction begins, so the early return leaves
			// nothing to roll back, and finally still closes the EntityManager.
			if (credentials.getUserType() == UserType.GUEST) {
				response.setSuccess(false);
				response.setMessage("Not allowed, insufficient priviledges for guests.");
				return response;
			}

			Long userId = credentials.getIdUser();
			FavoritesManager fm = new FavoritesManager();
			fm.setEm(em);

			em.getTransaction().begin();
			
			// For REMOVE the command's object must already be a Favorite, or the cast throws and
			// the catch reports failure; every other action is treated as an insert built from a
			// tree node.
			if (cmd.getAction() == FavoriteAction.REMOVE) {
				fm.delete((Favorite)cmd.getObject());
			} else {
				Favorite favorite = createFavoriteFromObject(cmd.getObject());
				// createFavoriteFromObject leaves the object null for node types it does not
				// handle, and that case is turned into a failure here before anything is inserted.
				if (favorite.getObject() == null) throw new Exception("Favorite Node not supported");
				fm.insert(favorite, cmd.getSession().getTag(), userId);
			}

			em.getTransaction().commit();

			response.setSuccess(true);

		} catch (Exception e) {

			// Only the exception is logged; the response gets success false but no message, unlike
			// the guest refusal above.
			logger.error("", e);
			
			if (em != null) {
				// Rollback is attempted only while the transaction is active, since the failure
				// may come before begin or after commit.
				if (em.getTransaction().isActive()) {
					em.getTransaction().rollback();
				}
			}
			 
			response.setSuccess(false);

		} finally {

			if (em != null && em.isOpen()) em.close();
		}

		return response;
	}

	@SuppressWarnings("rawtypes")
	private Favorite createFavoriteFromObject(CommonDisplayItem cdi) {

		Favorite favorite = new Favorite();

		if (cdi instanceof PatternNode) {
			PatternNode pn = (PatternNode)cdi;
			Pattern p = new Pattern();
			p.setId(pn.getId());
			favorite.setObject(p);
			// VIEWINFO stores the node type's enum ordinal as text, e.g. ordinal 2 becomes "2";
			// only pattern and subnet nodes set it.
			favorite.getProperties().put("VIEWINFO",String.valueOf(pn.getType().ordinal()));
			return favorite;
		}

		if (cdi instanceof SubnetNode) {
			SubnetNode sn = (SubnetNode)cdi;
			Subnet s = new Subnet();
			s.setId(sn.getId());
			Pattern p = new Pattern();
			p.setId(sn.getPatternId());
			favorite.setObject(s);
			favorite.setAncestorObject(p);
			favorite.getProperties().put("VIEWINFO",String.valueOf(sn.getType().ordinal()));
			return favorite;
		}

		if (cdi instanceof SubnetSetNode) {
			SubnetSetNode ssn = (SubnetSetNode)cdi;
			SubnetSet ss = new SubnetSet();
			ss.setId(ssn.getId());
			Pattern p = new Pattern();
			p.setId(ssn.getPatternId());
			favorite.setObject(ss);
			favorite.setAncestorObject(p);
			return favorite;
		}

		if (cdi instanceof ExporterNode) {
			ExporterNode en = (ExporterNode)cdi;
			Device d = new Device();
			d.setId(en.getId());
			favorite.setObject(d);
			return favorite;
		}

		if (cdi instanceof InterfaceNode) {
			InterfaceNode in = (InterfaceNode)cdi;
			Subdevice sd = new Subdevice();
			sd.setId(in.getId());
			Device d = new Device();
			d.setId(in.getOwner().getId());
			favorite.setObject(sd);
			favorite.setAncestorObject(d);
			return favorite;
		}

		// End users are identified by user id, user name and domain rather than a single id; this
		// branch falls through to the shared return below.
		if (cdi instanceof UserNameNode) {
			UserNameNode userNode = (UserNameNode)cdi;
			EndUser endUser = new EndUser();
			endUser.setUserId(userNode.getUserId());
			endUser.setUsername(userNode.getUsername());
			endUser.setDomain(userNode.getDomain());
			favorite.setObject(endUser);

		}

		return favorite;
	}

}
