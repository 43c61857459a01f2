package com.zalbevan.decryptinstallationlibrary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemProperties;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Decryptapk {
	private static final String APK_NAME = "newapk.apk";
	Decryptinstallationlibrary  detest = new Decryptinstallationlibrary();

	static {
		System.loadLibrary("decryptinstallationlibrary");
	}

	public boolean decrypt(InputStream in) {
		try {
			int len = in.available(); // Get the APK file as an input stream and convert it to a byte array.
			byte arry[] = new byte[len];

			in.read(arry);
			in.close();
			// Pass the bytes to the native library for a yes/no check.
			boolean resp = detest.decyptboolean(arry);
			return resp;
		} catch (Exception e) {

		}
		return false;
	}

	public int decryptcode(InputStream in) {
		try {
			int len = in.available(); // Get the APK file as an input stream and convert it to a byte array.
			byte arry[] = new byte[len];

			in.read(arry);
			in.close();
			// Pass the bytes to the native library for a result code.
			int respi = detest.decyptcode(arry);
			return respi;
		} catch (Exception e) {

		}
		return -1000;
	}

	public void decryptInstallApk(Context ctx, InputStream in, String apkpath, String appname) {
		try {
			int len = in.available(); // Get the APK file as an input stream and convert it to a byte array.
			byte arry[] = new byte[len];

			in.read(arry);
			in.close();

			// Expected form: "key;value,trailerLength"
			String resp = detest.decypttext(arry);
			if (resp != null && resp.contains(";") && resp.contains(",")) {

				creatFile(arry, apkpath, appname, resp.substring(resp.indexOf(",") + 1));// Write the apk without its trailing bytes.

				try {
					SystemProperties.set(resp.substring(0, resp.indexOf(";")),
							resp.substring(resp.indexOf(";") + 1, resp.indexOf(",")));

					installNewApk(ctx, apkpath, appname);// Open the written apk in the package installer.
				} catch (Exception e) {
					Log.i("xtztt", e.toString());
				}
			}

		} catch (Exception e) {

		}
	}

	public InputStream decryptApk(Context ctx, InputStream in) {
		try {
			int len = in.available(); // Get the APK file as an input stream and convert it to a byte array.
			byte arry[] = new byte[len];

			in.read(arry);
			in.close();
			String resp = detest.decypttext(arry);
			if (resp != null && resp.contains(";") && resp.contains(",")) {
				String delete = resp.substring(resp.indexOf(",") + 1);
				byte arrynew[] = new byte[len - Integer.parseInt(delete)];
				System.arraycopy(arry, 0, arrynew, 0, len - Integer.parseInt(delete));
				InputStream sbs = new ByteArrayInputStream(arrynew);
				return sbs;

			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	private void installNewApk(Context context, String apkpath, String appname) {

		Intent install_hide_intent = new Intent(Intent.ACTION_VIEW);
		install_hide_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		install_hide_intent.setDataAndType(Uri.fromFile(new File(apkpath + "/" + appname)),
				"application/vnd.android.package-archive");

		context.startActivity(install_hide_intent);

	}

	private boolean creatFile(byte[] ary, String filePath, String fileName, String delete) {

		// The bytes to write, without the trailing "delete" bytes
		int len = ary.length;
		byte arrynew[] = new byte[len - Integer.parseInt(delete)];
		System.arraycopy(ary, 0, arrynew, 0, len - Integer.parseInt(delete));
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		File file = null;
		try {
			File dir = new File(filePath);
			if (!dir.exists()) { // File hierarchy
				dir.mkdirs();
			}

			file = new File(filePath + "/" + fileName);
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);

			bos.write(arrynew);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (bos != null)
				try {
					bos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}
		}
		return true;
	}

}
