// Stand-in for the Twitter API: an HTTPS server on this machine for the OAuth 1.0a login and statuses/update.
// The JVM settings in the pom point api.twitter.com at it and trust its key, stubs/twitter.p12.
package twitterapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TwitterServer {
	/** The statuses posted, in order. */
	public final List<String> statuses = new ArrayList<String>();

	private final Map<String, String> callbacks = new HashMap<String, String>();
	private final Map<String, String> verifiers = new HashMap<String, String>();
	private final List<String> accessTokens = new ArrayList<String>();
	private final HttpsServer server;

	public TwitterServer() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new FileInputStream(System.getProperty("javax.net.ssl.trustStore")), password);
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				synchronized (TwitterServer.this) {
					answer(exchange);
				}
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// No OAuth signature is checked, whereas Twitter verifies each request's signature.
		Map<String, String> oauth = parse(exchange.getRequestHeaders().getFirst("Authorization"), "(\\w+)=\"([^\"]*)\"");
		String token = oauth.get("oauth_token");
		if (path.equals("/oauth/request_token")) {
			token = UUID.randomUUID().toString();
			callbacks.put(token, oauth.get("oauth_callback"));
			send(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize")) {
			token = parse(exchange.getRequestURI().getRawQuery(), "(\\w+)=([^&]*)").get("oauth_token");
			String verifier = UUID.randomUUID().toString();
			verifiers.put(verifier, token);
			// Redirects straight to the callback, where Twitter shows a sign-in page first.
			exchange.getResponseHeaders().set("Location", callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
			send(exchange, 302, "");
		} else if (path.equals("/oauth/access_token") && token != null && token.equals(verifiers.remove(oauth.get("oauth_verifier")))) {
			token = UUID.randomUUID().toString();
			accessTokens.add(token);
			send(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID());
		} else if (path.equals("/1/statuses/update.json") && accessTokens.contains(token)) {
			String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
			String status = parse(body, "(\\w+)=([^&]*)").get("status");
			statuses.add(status);
			System.out.println("Twitter stand-in: status " + statuses.size() + ": " + status);
			// Answers with only id and text, where Twitter's status object has many more fields.
			send(exchange, 200, "{\"id\":" + statuses.size() + ",\"text\":\"" + status.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
		} else {
			send(exchange, 401, "{\"error\":\"Could not authenticate you\"}");
		}
	}

	private static Map<String, String> parse(String text, String pair) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		Matcher matcher = Pattern.compile(pair).matcher(text == null ? "" : text);
		while (matcher.find()) {
			values.put(matcher.group(1), URLDecoder.decode(matcher.group(2), "UTF-8"));
		}
		return values;
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
