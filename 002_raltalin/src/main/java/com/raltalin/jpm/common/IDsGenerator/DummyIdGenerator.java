package com.raltalin.jpm.common.IDsGenerator;

/**
 * getNewId always yields Long.MIN_VALUE, setLastId ignores its argument and getLastId reports 0.
 */
public class DummyIdGenerator extends DefaultIDGenerator {

	private static final long serialVersionUID = 1L;

	public DummyIdGenerator() {
		super(false);
	}
	@Override
	public long getNewId() {
		return Long.MIN_VALUE;
	}

	@Override
	public void setLastId(long maxId) {
	}

	@Override
	public long getLastId() {
		return 0;
	}
	


}
