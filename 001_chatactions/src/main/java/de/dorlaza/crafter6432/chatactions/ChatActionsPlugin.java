/*
 * Bukkit plugin entry point: on enable it loads or recreates config.yml, builds the Caps and Spam
 * modules from their config sections, and registers a ChatListener that reads the chatter map and
 * module list through the getters. Chatters are keyed by player name and are added on login
 * through registerChatter. The chatactions or ca command with the levels argument shows the
 * sender's own module levels, each gated by a chatactions.lookup.<module> permission.
 */
package de.dorlaza.crafter6432.chatactions;

import de.dorlaza.crafter6432.chatactions.modules.Caps;
import de.dorlaza.crafter6432.chatactions.modules.ChatModule;
import de.dorlaza.crafter6432.chatactions.modules.Spam;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ChatActionsPlugin extends JavaPlugin{
	// Logins register chatters on the main thread while chat reads them off it.
	private ConcurrentHashMap<String, Chatter> chatters = new ConcurrentHashMap<String, Chatter>();
	/**
	 * Modules run in list order during chat, so Caps sees a message before Spam does.
	 */
	private ArrayList<ChatModule> modules = new ArrayList<ChatModule>();
	private Logger logger = null;
	
	public void onEnable(){
		logger = this.getLogger();
		// Runs before the listener is registered, so the module list is filled before any chat
		// event arrives.
		this.reload();
		this.getServer().getPluginManager().registerEvents( new ChatListener(this), this);
		logger.info("ChatActions enbled!");
	}
	
	private void reload(){
		this.setupConfig();
		// Clearing first keeps a repeated reload from adding a second Caps or Spam.
		modules.clear();
		this.modules.add(new Caps(this.getConfig().getConfigurationSection("caps")));
		this.modules.add(new Spam(this.getConfig().getConfigurationSection("spam")));
	}
	
	private void setupConfig(){
		File configFile = new File(getDataFolder().getAbsolutePath() + File.separatorChar + "config.yml");
		if(!configFile.exists()){
			configFile.getParentFile().mkdirs();
			this.getConfig().options().copyDefaults(true);
			this.saveConfig();
			 logger.info("Config created!");
		}else{
			try{
				this.reloadConfig();
			}catch (Exception e) {
				int num = 0;
				File failConfig = new File(getDataFolder().getAbsolutePath() + File.separatorChar + "config.yml.fail");

				while(failConfig.exists()){
					num++;
					failConfig = new File(getDataFolder().getAbsolutePath() + File.separatorChar + "config.yml.fail."+num);
				}
				configFile.renameTo(failConfig);
				logger.log(Level.SEVERE, "Your config isn't ok check it! The Config has been moved to: "+ failConfig.getAbsolutePath());
				setupConfig();
				return;
			}
		}
	}
	
	public void onDisable(){
		logger.info("ChatActions disabled!");
	}
	
	public ConcurrentHashMap<String, Chatter> getChatters(){
		return this.chatters;
	}
	
	public void registerChatter(String player){
		chatters.put(player, new Chatter());
	}
	
	public ArrayList<ChatModule> getModules(){
		return modules;
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		// Console senders get true with no message. A missing argument returns false, and an
		// unknown argument returns true without a reply.
		if(!(sender instanceof Player)){
		  return true;
		}
		Player p = (Player) sender;
		if(cmd.getName().equalsIgnoreCase("chatactions") || cmd.getName().equalsIgnoreCase("ca")){
			if(args.length == 0)
				return false;
			if(args[0].equalsIgnoreCase("levels")){
				Chatter c = chatters.get(p.getName());
				if(c != null){
					System.out.println(c.getLevels().values());
					for(String module : c.getLevels().keySet()){
						if(p.hasPermission("chatactions.lookup." + module))
							p.sendMessage("§a" + module+"§7:§c"+ c.getLevel(module));
						else
							p.sendMessage("§cSorry but you can't see module: " + module);
					}
					return true;
				}else
					p.sendMessage("§cPlayer not found!");	
			}
			return true;
		}
		return false;
	}
}
