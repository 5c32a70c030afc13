package com.raltalin.jpm.key;

public interface License {
	public String getUser();
}
