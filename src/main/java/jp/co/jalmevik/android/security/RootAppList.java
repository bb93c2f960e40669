/*
 * Holds a fixed, static list of five package names and gives indexed access to it.
 */
package jp.co.jalmevik.android.security;

import java.util.ArrayList;

/**
 * ルートアプリ一覧.
 */
public class RootAppList {
	static private ArrayList rootPackages = new ArrayList();
	static {
		rootPackages.add("com.noshufou.android.su");
		rootPackages.add("com.noshufou.android.su.elite");
		rootPackages.add("eu.chainfire.supersu.pro");
		rootPackages.add("eu.chainfire.newsupersu");
		rootPackages.add("eu.chainfire.supersu");
	}

	public int count() {
	  return rootPackages.size();
	}

	public String getPackageName(int i) {
		// An index out of range, including a negative one, returns "" instead of throwing.
		if (i >= 0  && count() > i) {
			return (String) rootPackages.get(i);
		} else {
			return "";
		}
	}
}
