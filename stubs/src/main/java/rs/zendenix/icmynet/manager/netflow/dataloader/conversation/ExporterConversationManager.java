package rs.zendenix.icmynet.manager.netflow.dataloader.conversation;

/**
 * Stand-in for the host platform's reader of an exporter's conversations and of its total traffic.
 */
public class ExporterConversationManager extends ConversationManager {
}
