/*
 * Names the database file and the tables that screens open and query.
 */
package map.predict;

	public class Global {
		String dbName = "predict.db";
		String tbl_meta = "tbl_meta";
		String tbl_qth = "tbl_qth";
		String tbl_sat = "tbl_sat";
		String tbl_url = "tbl_url";		
	}
