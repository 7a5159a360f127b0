/*
 * Check that the listener calls with the sender's Chatter and the chat event.
 */
package de.dorlaza.crafter6432.chatactions.modules;

import de.dorlaza.crafter6432.chatactions.Chatter;

import org.bukkit.event.player.AsyncPlayerChatEvent;

public interface ChatModule{
	public boolean onChat(Chatter c, AsyncPlayerChatEvent ev);
}
