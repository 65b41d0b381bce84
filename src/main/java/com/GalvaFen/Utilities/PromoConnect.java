/*
 * Redeems a promo code over a raw socket. It writes a handshake request number, the promo-code
 * request number and the code through BinaryUtilities, then reads a reply made of a command
 * number, a success flag and, on success, a result string. getPromo returns that string or null,
 * leaving a message in error when the code is rejected or any exception occurs. Host and port come
 * from system properties, with built-in defaults.
 */
package com.GalvaFen.Utilities;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class PromoConnect
{
	public String hostName = System.getProperty("promo.host", "promo.example");
	public int hostPort = Integer.getInteger("promo.port", 654);
	static public final int REQUEST_LOGOFF = 0;
	static public final int REQUEST_HANDSHAKE = 1;
	static public final int REQUEST_PROMOCODE = 777;
	public String error = null;
	
	public String getPromo(String code)
	{
		String result = null;
		error = null;
		Socket connfd = null;
		try
		{
			connfd = new Socket(hostName, hostPort);
			InputStream in = connfd.getInputStream();
			OutputStream out = connfd.getOutputStream();
			BinaryUtilities bwriter = new BinaryUtilities(true);
			bwriter.writeInt(REQUEST_HANDSHAKE);
			bwriter.writeInt(REQUEST_PROMOCODE);
			bwriter.writeString(code);
			out.write(bwriter.data(), 0, bwriter.dataLength());
			BinaryUtilities breader = new BinaryUtilities();
			breader.readFromStream(in);
			connfd.close();
			breader.readInt();// return the command code
			boolean success = breader.readBool();
			if (success)
			{
				result = breader.readString();
			}
			else
			{
				error = "Bad Promo Code";
			}
		}
		catch(Exception ex)
		{
			error = ex.getMessage() != null ? ex.getMessage() : ex.toString();
			Utilities.LogException(ex);
		}
		finally
		{
			if (connfd != null)
			{
				try { connfd.close(); } catch (Exception closeEx) { }
			}
		}
		return result;
	}
}
