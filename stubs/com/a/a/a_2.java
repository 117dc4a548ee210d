// Stand-in for the LogEntries logger (no LogEntries servers here): lines go to logentries.log in the app's files dir.
package com.a.a;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class a_2 {
	private final File mFile;
	private final String mToken;

	private a_2(File file, String token) {
		mFile = file;
		mToken = token;
	}

	/** A logger for the token; the other settings name a remote host and have no use here. */
	public static a_2 a(Context context, boolean useHttpPost, boolean useSsl, boolean isUsingDataHub,
			String dataHubAddress, int dataHubPort, String token, boolean logHostName) throws IOException {
		File file = new File(context.getFilesDir(), "logentries.log");
		file.createNewFile();
		return new a_2(file, token);
	}

	/** Writes one line, with the token. */
	public void a(String line) {
		try {
			FileWriter out = new FileWriter(mFile, true);
			out.write(mToken + " " + line + "\n");
			out.close();
		} catch (IOException e) {
			Log.e("LogEntries", "cannot write " + mFile, e);
		}
	}
}
