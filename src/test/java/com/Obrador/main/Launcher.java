package com.Obrador.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;
import android.os.Looper;

import dalvik.system.CloseGuard;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import servers.PromoServer;

/**
 * The README's start command: starts the activity named by -Dactivity (ObradorActivity unless
 * DroidActivity2 is given) and plays the script named by -Dscript, one step a line:
 * wait SECONDS (on the game's clock and at least as long on the wall's), tap X Y, doubletap X Y,
 * drag X1 Y1 X2 Y2, type TEXT, dialog ok, dialog cancel, approve (the Twitter sign-in). It starts
 * the promo-code stand-in server first (GameHost starts Twitter's); -DpromoCodes gives its codes
 * (CODE=AMOUNT,...). As a device would, it signs the installed package (with a debug key) and
 * keeps Robolectric's CloseGuard reports on unclosed files out of the log.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		CloseGuard.setReporter(new CloseGuard.Reporter() {
			public void report(String message, Throwable allocationSite) {
			}
			
			public void report(String message) {
			}
		});
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.Obrador.main").signatures = new Signature[] {debugCertificate()};
		new PromoServer(System.getProperty("promoCodes", "ak2010farm=250").split(","));
		Class<? extends Activity> type = "DroidActivity2".equals(System.getProperty("activity")) ? DroidActivity2.class : ObradorActivity.class;
		GameHost host = new GameHost(type);
		host.print = true;
		for(String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
			String[] w = line.trim().split("\\s+");
			switch(w[0]) {
			case "wait":
				// On a device a wait lasts its time: the game's own threads (Twitter) run in real time.
				float seconds = Float.parseFloat(w[1]);
				long end = System.currentTimeMillis() + (long) (seconds * 1000);
				host.run(seconds);
				while(System.currentTimeMillis() < end) {
					Thread.sleep(GameHost.FRAME_MS);
					shadowOf(Looper.getMainLooper()).idle();
				}
				break;
			case "tap":
				host.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
				break;
			case "doubletap":
				host.doubleTap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
				break;
			case "drag":
				host.drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]));
				break;
			case "type":
				host.type(line.trim().substring(5));
				break;
			case "dialog":
				host.dialog(w[1].equals("ok"));
				break;
			case "approve":
				host.approve();
				break;
			default:
				continue;
			}
			System.out.println("> " + line.trim() + " | " + host.status());
		}
		host.finish();
	}
	
	/** The debug key an Android build signs with, made once by the JDK's keytool. */
	static Signature debugCertificate() throws Exception {
		File store = new File("target/debug.keystore");
		if(!store.exists()) {
			new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(), "-storepass", "android",
					"-alias", "androiddebugkey", "-keyalg", "RSA", "-dname", "CN=Android Debug,O=Android,C=US", "-validity", "10000").inheritIO().start().waitFor();
		}
		return new Signature(KeyStore.getInstance(store, "android".toCharArray()).getCertificate("androiddebugkey").getEncoded());
	}
}
