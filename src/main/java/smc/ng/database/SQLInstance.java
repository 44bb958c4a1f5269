/*
 * Supplies a database's name, version and table definitions as SQLEntity objects.
 */
package smc.ng.database;

import java.util.List;

public interface SQLInstance {
	
	public String getDatabaseName();
	
	public int getDatabaseVersion();
	//得到SQLEntity的List
	public List<SQLEntity> getSQLEntity();
	
}
