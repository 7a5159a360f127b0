/*
 * Caps check: a message longer than definition.min-length whose uppercase share exceeds
 * definition.uppercase raises the chatter's caps level by one and runs that level's actions
 * through ModuleHelper. Other long messages lower the level by definition.level-expiry. Levels
 * come from the forfeit list, where entry i becomes level i+1.
 */
package de.dorlaza.crafter6432.chatactions.modules;

import de.dorlaza.crafter6432.chatactions.Chatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class Caps implements ChatModule {
	ConfigurationSection settings = null;
	HashMap<Integer, ArrayList<String>> levels = new HashMap<Integer, ArrayList<String>>();
	
	public void loadConfig(){
		List<?> nodes = settings.getList("forfeit");
		for(int i=0; i < nodes.size(); i++){
			LinkedHashMap<String, ArrayList> list = (LinkedHashMap<String, ArrayList>) nodes.get(i);
			for(String key : list.keySet()){
				ArrayList<String> entrys = list.get(key);
				this.levels.put(i+1, entrys);
			}
		}
	}
	
	public Caps(ConfigurationSection conf) {
		this.settings = conf;
		this.loadConfig();
	}

	@Override
	public boolean onChat(Chatter c, AsyncPlayerChatEvent ev) {
		String text = ev.getMessage();
		if(text.length() > settings.getInt("definition.min-length")){
			double futureLevel = c.getLevel("caps");
			if(capsPercent(text) > settings.getInt("definition.uppercase")){
				System.out.println(ev.getPlayer().getName() + " is writing too much Uppercase(" + capsPercent(text) + "%)");
				futureLevel++;
				Server server = ev.getPlayer().getServer();
				// Clamps at the top: with three levels, a chatter already at 3 goes to 4 and back
				// to 3, so the last actions repeat.
				if((int) futureLevel > this.levels.size()){
					futureLevel--;
				}
				for(String cmd : this.levels.get((int) futureLevel)){
					ModuleHelper.excuteCommand(server, ev, cmd, c);
					// loop; undoes the raise, so the same level's actions run again on the next
					// offense.
					if(cmd.equalsIgnoreCase("loop;")){
						futureLevel--;
					}
					if(cmd.equalsIgnoreCase("tolowercase;")){
						ev.setMessage(text.toLowerCase());
					}
					// The level is stored below, so the reset is made here too.
					if(cmd.equalsIgnoreCase("resetcapslevel;")){
						futureLevel = 0;
					}
				}
			}else{
				// Levels can be fractional: 2 minus an expiry of 0.5 gives 1.5, and the next
				// offense reaches 2.5, which the int cast treats as level 2.
				futureLevel = futureLevel - settings.getDouble("definition.level-expiry");
			}
			if(futureLevel < 0){
				c.setLevel("caps", 0);
			}else{
				c.setLevel("caps", futureLevel);
			}
		}
		return true;
	}

	/**
	 * Percent of letters that are uppercase; "HELLO world" gives 5 of 10, so 50.
	 */
	private double capsPercent(String text){
		double upper = 0;
		double letters = 0;
		for(int i=0; i < text.length();i++){
			if(Character.isLetter(text.charAt(i)))
				letters++;
			if(Character.isUpperCase(text.charAt(i)))
				upper++;
				
		}
		return (upper/letters)*100;
	}
}
