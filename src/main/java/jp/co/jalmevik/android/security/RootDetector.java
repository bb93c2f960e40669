/*
 * Offers two independent root checks on the given context: one looks up each RootAppList name in
 * the package manager, and the other starts a shell and tries to run su.
 */
package jp.co.jalmevik.android.security;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class RootDetector {
	private Context context;

	public RootDetector(Context context) {
		this.context = context;
	}

	public boolean hasSuPackage() {
		final RootAppList rootAppList = new RootAppList();
		String pname = new String();
		boolean foundAny = false;

		PackageManager pm;

		// The loop does not stop at the first hit; foundAny stays true once any package resolves.
		for (int i = 0; i < rootAppList.count(); i++) {
			pm = context.getPackageManager();
			pname = rootAppList.getPackageName(i);
			try {
				// NameNotFoundException is the only signal that a package is absent.
				pm.getApplicationInfo(pname, 0);
				foundAny = true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		return foundAny;
	}

	public int runSuCheck() {
		ProcessBuilder pb;
		Process p;
		int ret = 0;

		try {
			pb = new ProcessBuilder().command("/system/bin/sh");
			p = pb.start();

			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
			bw.write("su\n");
			bw.write("exit\n");
			bw.flush();
			bw.close();

			ret = p.waitFor();
			p.destroy();
			p = null;

			// Returns 1 when the shell exits with status 0, 0 for any other status, and -1 if
			// starting the shell or waiting for it fails.
			if (ret == 0) {
				return 1;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return -1;
		}

		return 0;
	}
}
