package com.Obrador.main;

import android.app.Activity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import servers.PromoServer;

/**
 * The README's start command: starts the activity named by -Dactivity (ObradorActivity unless
 * DroidActivity2 is given) and plays the script named by -Dscript, one step a line:
 * wait SECONDS, tap X Y, drag X1 Y1 X2 Y2, type TEXT, dialog ok, dialog cancel, approve (the
 * Twitter sign-in). It starts the promo-code stand-in server first (GameHost starts Twitter's);
 * -DpromoCodes gives its codes (CODE=AMOUNT,...).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		new PromoServer(System.getProperty("promoCodes", "ak2010farm=250").split(","));
		Class<? extends Activity> type = "DroidActivity2".equals(System.getProperty("activity")) ? DroidActivity2.class : ObradorActivity.class;
		GameHost host = new GameHost(type);
		host.print = true;
		for(String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
			String[] w = line.trim().split("\\s+");
			switch(w[0]) {
			case "wait":
				host.run(Float.parseFloat(w[1]));
				break;
			case "tap":
				host.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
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
}
