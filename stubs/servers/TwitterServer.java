// Stand-in for Twitter's API server (api.twitter.com can't be had here), on loopback: it hands out
// a request token, answers the sign-in page with the redirect to the app's callback URL and a
// verifier (the user's approval), hands out an access token and takes status updates.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServer {
	/** The statuses posted, in order. */
	public final List<String> statuses = new CopyOnWriteArrayList<String>();
	volatile String callback = "oob";

	/**
	 * Listens on a free loopback port and points twitter4j's settings at it (twitter4j.restBaseURL,
	 * twitter4j.oauth.*), which TwitterConstants also reads.
	 */
	public TwitterServer() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
		System.setProperty("twitter4j.restBaseURL", base + "1.1/");
	}

	void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		String body = "";
		int status = 200;
		if(path.equals("/oauth/request_token")) {
			Matcher m = Pattern.compile("oauth_callback=\"([^\"]*)\"").matcher("" + x.getRequestHeaders().getFirst("Authorization"));
			callback = m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : "oob";
			body = "oauth_token=request&oauth_token_secret=request-secret&oauth_callback_confirmed=true";
		} else if(path.equals("/oauth/authorize")) {
			x.getResponseHeaders().add("Location", callback + "?" + x.getRequestURI().getRawQuery() + "&oauth_verifier=approved");
			status = 302;
		} else if(path.equals("/oauth/access_token")) {
			body = "oauth_token=access&oauth_token_secret=access-secret&user_id=1&screen_name=farmer";
		} else if(path.equals("/1.1/statuses/update.json")) {
			String form = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("(?:^|&)status=([^&]*)").matcher(form);
			statuses.add(m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : "");
			body = "{\"id\":" + statuses.size() + ",\"text\":\"\",\"created_at\":\"Mon Jan 01 00:00:00 +0000 2024\"}";
		} else {
			status = 404;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		x.getResponseBody().write(bytes);
		x.close();
	}
}
