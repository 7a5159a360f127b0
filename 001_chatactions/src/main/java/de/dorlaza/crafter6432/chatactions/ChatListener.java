/*
 * Connects Bukkit events to the plugin: login creates a Chatter for a new name, and each chat
 * message passes through the modules the player isn't exempt from before it is recorded in that
 * Chatter.
 */
package de.dorlaza.crafter6432.chatactions;

import de.dorlaza.crafter6432.chatactions.modules.ChatModule;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerLoginEvent;

public class ChatListener implements Listener {
	ChatActionsPlugin mother = null;
	public ChatListener(ChatActionsPlugin m) {
		this.mother = m;
	}

	/**
	 * LOW priority runs before NORMAL handlers, so later listeners see a cancel or lowercasing
	 * made by a module.
	 */
	@EventHandler(priority = EventPriority.LOW)
	public void onPlayerChat(AsyncPlayerChatEvent e) {
		Chatter c = mother.getChatters().get(e.getPlayer().getName());
		System.out.println(e.getMessage());
		if (c != null) {
			for(ChatModule cm : this.mother.getModules()){
				// The permission uses the full class name, e.g.
				// chatactions.exempt.de.dorlaza.crafter6432.chatactions.modules.Caps.
				if(!e.getPlayer().hasPermission("chatactions.exempt."+cm.getClass().getName())){
					try{
						cm.onChat(c, e);
					}catch(Exception ex){
						System.err.println("Error in module: " + cm.getClass().getName());
						ex.printStackTrace();
					}
				}
			}
			// Recording after the modules means Spam compares against earlier messages and the
			// previous chat time, not against this message.
			c.doChat(e.getMessage());			
			c.cleanHistory(this.mother.getConfig().getInt("max-history", 20));

		}
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerLogin(PlayerLoginEvent e) {
		if (mother.getChatters().get(e.getPlayer().getName()) == null)
			mother.registerChatter(e.getPlayer().getName());
		
	}
}
