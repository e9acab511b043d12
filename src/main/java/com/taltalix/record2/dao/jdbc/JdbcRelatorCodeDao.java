/*
 * Stores MARC relator code-to-name pairs in the marc_relator table through Spring JdbcOperations
 * and reads names back. upload replaces every row of one MARC type with the given map, and nameFor
 * looks up one name, falling back to the code itself when no row matches.
 */
package com.taltalix.record2.dao.jdbc;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.taltalix.record2.dao.RelatorCodeDao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.RowMapper;

public class JdbcRelatorCodeDao implements RelatorCodeDao {
	
	private static final Logger logger = Logger.getLogger(JdbcRelatorCodeDao.class);
	
	private final JdbcOperations jdbc;
	
	public JdbcRelatorCodeDao(JdbcOperations jdbc) {
		this.jdbc = jdbc;
	}

	@Override
	public void upload(final char marcType, final Map<String,String> codeNames) {
		final int codeCnt = codeNames.size();
		logger.info("uploading " + codeCnt + " relator codes for MARC type '" + marcType + "'");
		
		// Rows of this MARC type are removed before inserting, so codes left out of the map do not
		// survive the upload, while rows of other MARC types stay untouched.
		int deletedRows = jdbc.update("DELETE FROM marc_relator WHERE marc_type = ?", marcType);
		logger.info("deleted " + deletedRows + " relator codes for MARC type '" + marcType + "'");
		
		// The keys are copied into an indexed list so setValues can fetch the i-th code; the batch
		// size equals the map size, so i runs from 0 to codeCnt-1 and each entry is inserted once.
		final List<String> codes = ImmutableList.copyOf(codeNames.keySet());
		jdbc.batchUpdate(
				"INSERT INTO marc_relator (marc_type, code, name) VALUES (?, ?, ?)",
				new BatchPreparedStatementSetter() {
					@Override
					public int getBatchSize() {
						return codeCnt;
					}
					@Override
					public void setValues(PreparedStatement stmt, int i) throws SQLException {
						String code = codes.get(i);
						// The char type is stored as a one-character string, e.g. 'a' becomes "a".
						stmt.setString(1, String.valueOf(marcType));
						stmt.setString(2, code);
						stmt.setString(3, codeNames.get(code));
					}
				});
	}

	@Override
	public Optional<String> nameFor(char marcType, String code) {
		@SuppressWarnings("unchecked")
		final List<String> strLst = jdbc.query(
				"SELECT name FROM public.marc_relator WHERE marc_type = ? AND code = ?", 
				new Object[]{marcType, code}, new RowMapper(){
					@Override
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return rs.getString(1);
					}
				});
		// With no matching row the code serves as its own name, e.g. an unknown code "xyz" yields
		// Optional of "xyz", and a null code yields absent.
		if (strLst.size() == 0) {
			return Optional.fromNullable(code);
		}
		// A stored null name also yields absent; only the first row is read if several match.
		return Optional.fromNullable(strLst.get(0));
	}
}
