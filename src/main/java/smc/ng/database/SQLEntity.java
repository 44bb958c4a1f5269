/*
 * Describes one SQLite table as a name plus ordered columns and renders the matching create-table
 * statement.
 */
package smc.ng.database;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 数据库表的描述：表名和字段
 */
public class SQLEntity {

	private String tableName;
	/**
	 * Insertion-ordered, so columns appear in addField order; adding a name twice replaces its
	 * type but keeps its first position.
	 */
	private LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();

	public SQLEntity(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * 添加字段
	 * @param name 字段名
	 * @param sqlType 字段类型(integer、text、long)
	 */
	public void addField(String name, String sqlType) {
		fields.put(name, sqlType);
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * 建表语句
	 */
	public String getCreateSql() {
		// Always starts with an autoincrement _id key. For example, table t with columns a integer
		// and b text gives create table if not exists t(_id integer primary key autoincrement, a
		// integer, b text).
		StringBuilder sql = new StringBuilder("create table if not exists " + tableName + "(_id integer primary key autoincrement");
		for (Map.Entry<String, String> field : fields.entrySet()) {
			sql.append(", " + field.getKey() + " " + field.getValue());
		}
		sql.append(")");
		return sql.toString();
	}
}
