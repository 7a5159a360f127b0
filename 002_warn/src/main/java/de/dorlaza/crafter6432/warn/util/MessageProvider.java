/*
 * Holds chat message templates keyed by name, with placeholders $0, $1 and so on. The constructor
 * fills built-in defaults and then, if the source file exists, reload overrides them with its
 * key:message lines. getMessage looks a template up and fills in the arguments. Both work on the
 * same map, and reload never clears it, so keys absent from the file keep their default or
 * previously read text.
 */
package de.dorlaza.crafter6432.warn.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MessageProvider {
	Map<String,String> messages;
	
	File source = null;
	/**
	 * Each $i is replaced by args[i] in index order, wherever it occurs, and a null args array
	 * returns the template unchanged; for example "§9$0. §7From: §c$1" with {"3","x"} gives "§93.
	 * §7From: §cx".
	 */
	public String getMessage(String key,String args[])
	{
		if( messages.get(key)!=null)
		{
			String msg = messages.get(key);
			if(args!=null)
			for(int i=0;i < args.length;i++)
			{
				msg = msg.replace("$"+i, args[i]);
			}
			return msg;
		}
		// An unknown key returns an error text naming that key instead of null, so callers still
		// get something to send.
		return "§4Error check your messages.txt: §c"+key;
	}
	public void reload() throws IOException
	{
		FileReader fr = new FileReader(source);
		BufferedReader br = new BufferedReader(fr);
		try {
			String line;
			while( (line = br.readLine())!=null)
			{
			
				// Only the first colon separates key from text, and later pieces are joined back
				// with ":", so "dateformat:HH:mm" yields key "dateformat" and text "HH:mm". Lines
				// without a colon, or with nothing after it, are skipped because split drops
				// trailing empty pieces.
				String parts[] = line.split(":");
				if(parts.length > 1){
					String key = parts[0];
					String msg = parts[1];
					for(int i=0;i < parts.length;i++)
					{
						if(i > 1)
							msg+=":"+parts[i];
					
					}
					// A later line with the same key overwrites an earlier one.
					messages.put(key,msg);
				}
			}
		} finally {
			fr.close();
		}
	}
	public MessageProvider(File source) throws IOException
	{
		messages = new HashMap<String, String>();
		messages.put("header", "§a---------- §c$0 §a----------");
		messages.put("warn.list.entry", "§9$0. §7From: §c$1 §7at: §c$2 §7points: $3 §7acceped: §c$4 §7reason: §c$5");
		messages.put("warn.list.clear", "§9There are no warns to display");
		messages.put("player.info", "§7ID:§c $0 §7name: §c$1 §7warns: §c$2 §7issuedwarns: §c$3 §7points: §3$4/$5 §7banned: §c$6");
		messages.put("player.notfound", "§7$0 §ccould not found make sure that you write a fullname");
		messages.put("footer", "");
		messages.put("plugin.info", "§aInfo:%n§b$0 v$1%n§amade by:%n§b$2");
		messages.put("plugin.reloaded","§aWarn reloaded");
		messages.put("warn.success","§7$0§a warned successful for \"$1\" level $3");
		messages.put("warn.success.target","§7Youre warned for \"§c$1§7\" level $3%n§7type §b/warn accept §7to continue playing");
		messages.put("warn.removed","§7$0's§a warning was deleted!");
		messages.put("warn.removed.points","§7$0's§a were $1 points drawn off!");
		messages.put("warn.teleport","§7$0§a were teleported to $1 $2 $3 in World \"$4\"!");
		messages.put("warn.teleport.error","§cCan't teleport to $1 $2 $3 in World \"$4\"!");
		messages.put("warn.teleport.noloc","§cThere is no location to teleport to!");
		messages.put("warn.acceped","§aNow you can continue building, but beware don't do more shit!");
		messages.put("warn.acceped.empty","§aYou have no warns to accept :)!");
		messages.put("warn.checkvalue","§cError in your reqest, check \"$0\"");
		messages.put("admin.inform","§c$0 has warned $1 for \"$2\"");
		messages.put("commands.noperm","§4You need the permission $0 to do that!");
		messages.put("commands.unknown","§cSorry but we don't know what you want to do type &b /warn &cfor help");
		messages.put("commands.warn.help","§a- §b/warn §7shows this help");
		messages.put("commands.warn.info","§a- §b/warn info §7shows your warn status");
		messages.put("commands.warn.list","§a- §b/warn list §7prints your warns");
		messages.put("commands.warn.info.others","§a- §b/warn info <player>§7shows a players warn status");
		messages.put("commands.warn.list.others","§a- §b/warn list <player>§7prints a players warns");
		messages.put("commands.warn.teleport","§a- §b/warn tp <warnid> §7teleports you to the mistake");
		messages.put("commands.warn.teleport.others","§a- §b/warn tp <player> <warnid> §7teleports you to the mistake");
		messages.put("commands.warn.accept","§a- §b/warn accept §7accepts your last active warning");
		messages.put("commands.warn.give","§a- §b/warn give <player> <points> <reason> §7warns a player");
		messages.put("commands.warn.give.np","§a- §b/warn give <player> <points> -np <reason> §7warns a player without save a location");
		messages.put("commands.warn.remove","§a- §b/warn remove <player> <id> §7removes a players warn");
		messages.put("commands.warn.remove.points","§a- §b/warn remove points <player> <amount> §7removes a specified amount of points");
		messages.put("commands.warn.version","§a- §b/warn version §7info about this plugin");
		
		// Stored alongside the messages, but this entry holds a date pattern rather than chat
		// text.
		messages.put("dateformat","dd.MM.yyyy HH:mm:ss");
		// source must be set before reload runs, because reload reads from it; a missing file
		// leaves only the defaults.
		this.source = source;
		if(source.exists())
		{
			reload();
		}
	}
}
