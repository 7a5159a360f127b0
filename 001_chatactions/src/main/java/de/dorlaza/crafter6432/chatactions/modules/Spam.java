/*
 * Spam check: a message counts as spam if it comes within definition.chat-interval seconds of the
 * previous one, or if it matches a history entry younger than definition.reprat-interval seconds.
 * Spam raises the spam level by one and runs that level's forfeit actions, as in Caps. Otherwise
 * the level drops by definition.level-expiry, never below 0.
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

public class Spam implements ChatModule {
	ConfigurationSection settings = null;
	private HashMap<Integer, ArrayList<String>> levels = new HashMap<Integer, ArrayList<String>>();

	public void loadConfig() {
		List<?> nodes = settings.getList("forfeit");
		for (int i = 0; i < nodes.size(); i++) {
			@SuppressWarnings("unchecked")
			LinkedHashMap<String, ArrayList> list = (LinkedHashMap<String, ArrayList>) nodes.get(i);
			for (String key : list.keySet()) {
				ArrayList<String> entrys = list.get(key);
				this.levels.put(i + 1, entrys);
			}
		}
	}

	public Spam(ConfigurationSection conf) {
		this.settings = conf;
		this.loadConfig();
	}

	@Override
	public boolean onChat(Chatter c, AsyncPlayerChatEvent ev) {
		String text = ev.getMessage();
		if (!settings.getBoolean("case-sensitive"))
			text = text.toLowerCase();

		// A chatter's first message has nothing to compare with, so the level is left as it is.
		if (c.getLastmessage() == null)
			return true;
		
		boolean spam = false;

		// With the previous message at 10000 ms and an interval of 2, messages count as spam until
		// 12000 ms, so one at 11500 ms qualifies.
		if (c.getLastchated() + 1000 * settings.getInt("definition.chat-interval", 1) > System.currentTimeMillis()) {
			spam = true;
			System.out.println(ev.getPlayer().getName() + " spams(writing messages too fast)");
		}
		
		// Seconds, matching the history keys.
		int curTime = (int) (System.currentTimeMillis()/1000);
		for (int timeStamp : c.getHistory().keySet()) {
			String str = c.getHistory().get(timeStamp);
			if (!settings.getBoolean("case-sensitive")) {
				str = str.toLowerCase();
			}
			if (str.compareTo(text) == 0) {
				System.out.println(str + ":" + text);
				// An entry stamped 100 with an interval of 30 makes an identical message at 120
				// spam, since 130 > 120.
				if (timeStamp + settings.getInt("definition.reprat-interval") > curTime) {
					spam = true;
					System.out.println(ev.getPlayer().getName() + " spams(reprate too fast)");
				}
			}
		}
		double futureLevel = c.getLevel("spam");

		if (spam) {
			futureLevel++;
			Server server = ev.getPlayer().getServer();
			// If the next level has no actions, the level stays where it was and its own actions
			// run again.
			if (this.levels.get((int) futureLevel) == null) {
				futureLevel--;
			}
			for (String cmd : this.levels.get((int) futureLevel)) {
				ModuleHelper.excuteCommand(server, ev, cmd, c);
				if (cmd.equalsIgnoreCase("loop;")) {
					futureLevel--;
				}
				// The level is stored below, so the reset is made here too.
				if (cmd.equalsIgnoreCase("resetspamlevel;")) {
					futureLevel = 0;
				}
			}
		} else {
			futureLevel = futureLevel - settings.getDouble("definition.level-expiry");
		}
		if (futureLevel < 0) {
			c.setLevel("spam", 0);
		} else {
			c.setLevel("spam", futureLevel);
		}

		return true;

	}

}
