/*
 * Wraps one JDBC connection. init loads the driver class, connect opens the connection and
 * remembers its url, user and password, and excute runs a parameterised statement on it. With auto
 * reconnect on, a closed connection is reopened with those stored values before each statement.
 * disconnect closes the connection.
 */
package de.dorlaza.crafter6432.warn.storage;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;

public class DatabaseCon {	
	private Connection cn = null;
	private String url;
	private String user;
	private String pass;
	private boolean autorcon = false;

	public DatabaseCon(){
		
	}
	
	public boolean init(String driver) {
		try {
			Class.forName(driver);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
	
	public boolean connect(String url, String user, String pass) {
		try {
			if(isConnected()) {
				//Is already connected;
				return false;			
			}
			cn = DriverManager.getConnection (url, user, pass);
			this.url = url;
			this.pass = pass;
			this.user = user;
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * The statement kind comes from the query's first word, ignoring case and surrounding spaces.
	 * A select returns its result set, and an insert returns the generated keys, or null if the
	 * driver lacks them. Any other statement returns null. The values fill the placeholders in
	 * order, so vars[0] goes to the first one.
	 */
	public ResultSet excute(String query, Object[] vars) throws SQLException{
		if (autorcon && cn != null && cn.isClosed()) {
			try {
				reconnect();
			} catch (Exception e) {
				return null;
			}
			
		}
		try {
			String trimed = query.trim().toLowerCase();
			PreparedStatement ps = null;
			
			if (trimed.startsWith("insert"))
				ps = cn.prepareStatement (query, Statement.RETURN_GENERATED_KEYS);
			else
				ps = cn.prepareStatement (query);
				
			if (vars != null) {
				for (int i = 0; i < vars.length; i++) {
					ps.setObject(i+1, vars[i]);
				}			
			}
			
			if (trimed.startsWith("select")){
				return ps.executeQuery();
			} else {
				if (trimed.startsWith("insert")) {
					ps.executeUpdate();
					try {
						return ps.getGeneratedKeys();
					} catch (SQLFeatureNotSupportedException e){
						return null;
					}
				} else {
					ps.executeUpdate();
					ps.close();
					return null;
				}
			}
			
		} catch (SQLException e1) {
			throw e1;
		}
		
	}
	
	public boolean isConnected() {
		try {
			return cn != null && ! cn.isClosed();
		} catch (SQLException e) {
			return false;
		}
		
	}
	
	public void setAuroReconnect(boolean r) {
		this.autorcon = r;
	}
	
	/**
	 * Needs a connection opened before. connect returns false while that connection is still open.
	 */
	public boolean reconnect() throws Exception{
		if (cn != null)
			return connect(url, user, pass);
		else
			throw new Exception("No old connection to recconect");
	}
	
	public void disconnect() {
		try {
			if (cn != null)
				cn.close();
		} catch (SQLException e) {
			if (isConnected()) {
				System.out.println("Disconnect database failed!");
				e.printStackTrace();
			}
		}
	}
	
}
