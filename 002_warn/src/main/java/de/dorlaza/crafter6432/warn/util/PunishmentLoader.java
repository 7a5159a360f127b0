/*
 * Builds Punishment objects from a configuration section in which every child key describes one
 * step. readNode reads the required trigger and adds one Punish for each optional ban, message,
 * broadcast or poison entry. readTime converts ban durations to milliseconds. Invalid poison names
 * are reported only after enableLogging has supplied a logger.
 */
package de.dorlaza.crafter6432.warn.util;

import de.dorlaza.crafter6432.warn.advancedFunctions.Punishment;
import de.dorlaza.crafter6432.warn.advancedFunctions.Trigger;
import de.dorlaza.crafter6432.warn.advancedFunctions.punish.Broadcast;
import de.dorlaza.crafter6432.warn.advancedFunctions.punish.Damage;
import de.dorlaza.crafter6432.warn.advancedFunctions.punish.Message;
import de.dorlaza.crafter6432.warn.advancedFunctions.punish.PermaBan;
import de.dorlaza.crafter6432.warn.advancedFunctions.punish.Punish;
import de.dorlaza.crafter6432.warn.advancedFunctions.punish.Timeban;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.potion.PotionEffectType;

public class PunishmentLoader {
	private Logger logger = null;
	private ConfigurationSection confSec = null;
	public PunishmentLoader(ConfigurationSection confSec) {
		this.confSec = confSec;
	}
	public void enableLogging(Logger log)
	{
		this.logger = log;
	}
	public Punishment[] getPunishments()
	{
		ArrayList<Punishment> p = new ArrayList<Punishment>();
		for(String step:confSec.getKeys(false))
		{
			// Keys are read non-recursively, in the order the section returns them; a step without
			// a trigger puts a null element into the array.
			p.add(readNode(confSec.getConfigurationSection(step)));
		}
		return p.toArray(new Punishment[p.size()]);
	}
	private Punishment readNode(ConfigurationSection node)
	{
		if(!node.isSet("trigger"))
			return null;
		Punishment p = new Punishment(readTrigger(node.getConfigurationSection("trigger")));
		if(node.isSet("ban"))
			p.addPunish(readBan(node.getConfigurationSection("ban")));
		if(node.isSet("message"))
			p.addPunish(new Message( node.getString("message")));
		if(node.isSet("broadcast"))
			p.addPunish(new Broadcast(node.getString("broadcast")));
		if(node.isSet("poison"))
			for(Object i:node.getList("poison"))
			{
				String potion = i.toString();
				// Each unknown name is logged and skipped while the remaining names still apply;
				// each valid one becomes a Damage with value 1.
				if(PotionEffectType.getByName(potion) == null)
				{
					log(potion+" is no valid poison",Level.WARNING);
					continue;
				}
				p.addPunish(new Damage(PotionEffectType.getByName(potion), 1));
			}
		return p;
	}
	private Trigger readTrigger(ConfigurationSection node)
	{
		return new Trigger(node.getInt("minwarns"), node.getInt("minpoints"), node.getBoolean("onwarn"));
	}
	private Punish readBan(ConfigurationSection node)
	{
		String reason="Banned";
		long time = 0;
		if(node.isSet("reason"))
		{
			reason = node.getString("reason");
		}
		// A duration section makes a timed ban; without one the ban is permanent, and in both
		// cases the reason defaults to "Banned".
		if(node.isSet("duration"))
		{
			time = readTime(node.getConfigurationSection("duration"));
			return new Timeban(reason, time);
		}
		return new PermaBan(reason);
		
	}
	/**
	 * Sums every set unit in milliseconds, counting a month as 30 days; for example, days 1 and
	 * hours 2 give 86,400,000 + 7,200,000 = 93,600,000. The 1000L factor makes each product a
	 * long, so large counts do not overflow int.
	 */
	private long readTime(ConfigurationSection node)
	{
		long time = 0l;
		
		if(node.isSet("seconds"))
		{
			time+=node.getInt("seconds")*1000L;
		}
		if(node.isSet("minutes"))
		{
			time+=node.getInt("minutes")*1000L*60;
		}
		if(node.isSet("hours"))
		{
			time+=node.getInt("hours")*1000L*60*60;
		}
		if(node.isSet("days"))
		{
			time+=node.getInt("days")*1000L*60*60*24;
		}
		if(node.isSet("months"))
		{
			time+=node.getInt("months")*1000L*60*60*24*30;
		}
		
		return time;
	}
	/**
	 * Messages are dropped silently until enableLogging has been called.
	 */
	private void log(String msg,Level lvl)
	{
		if(logger!=null)
			logger.log(lvl,msg);
	}
}
