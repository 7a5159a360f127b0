package de.dorlaza.crafter6432.chatactions.modules;

import de.dorlaza.crafter6432.chatactions.Chatter;

import org.bukkit.Server;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ModuleHelper {
	/**
	 * Entries ending in ";" are built-in actions; others run as console commands with %name%
	 * replaced. loop; and tolowercase; do nothing here, because callers handle them. The chat
	 * event comes off the main thread, so a command is handed to the main thread for the next tick.
	 */
	public static void excuteCommand(Server s , AsyncPlayerChatEvent ev,String cmd, Chatter c){
		if(cmd.endsWith(";")){
			if(cmd.equalsIgnoreCase("stopmessage;")){
				ev.setCancelled(true);
			}
			if(cmd.equalsIgnoreCase("resetcapslevel;")){
				c.setLevel("caps", 0);
			}
			if(cmd.equalsIgnoreCase("resetspamlevel;")){
				c.setLevel("spam", 0);
			}
		}else{
			s.getScheduler().scheduleSyncDelayedTask(s.getPluginManager().getPlugin("ChatActions"), () -> s.dispatchCommand(s.getConsoleSender(), cmd.replaceAll("%name%",ev.getPlayer().getName())), 0);
		}
	}
	
}
