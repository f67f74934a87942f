// Stand-in for the host's MyBatis DAO base class, which no registry serves. The host sets the
// SqlSession, a mybatis-spring SqlSessionTemplate, so MyBatis errors arrive as DataAccessException.
package com.ralnoro.svcs.saslog.impl.persistence.jdbc;

import org.apache.ibatis.session.SqlSession;

public abstract class AbstractSqlMapSASLogDAO {
	private final String namespace;
	private SqlSession sqlSession;

	protected AbstractSqlMapSASLogDAO(String namespace) {
		this.namespace = namespace;
	}

	public void setSqlSession(SqlSession value) {
		sqlSession = value;
	}

	public SqlSession getSqlSession() {
		return sqlSession;
	}

	/** The statement id in this DAO's mapper namespace. */
	public String getNamespaceQualifiedOperation(String operation) {
		return namespace + "." + operation;
	}
}
