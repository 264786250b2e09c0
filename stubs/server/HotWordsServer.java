// Stand-in for the hot-words server (api.hotwords.example), which can't be had here: a small
// working replacement that serves /apps/v1/tc/getlist/, /addsave/ and /addshare/ from a data
// file, on 127.0.0.1 only. The app's URLs stay; the JVM's http.proxyHost/http.proxyPort send
// them here, and this server answers by path.
// Run: java stubs/server/HotWordsServer.java PORT stubs/server/hotwords.tsv
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The word list is loaded once in main, before the server starts. getList reads it and add raises
 * counts; both are static synchronized, so they lock the class and never interleave.
 */
public class HotWordsServer {

	static final int PAGE_SIZE = 10;

	static class Word {
		int id, color, save, share;
		String content;
	}

	/**
	 * Kept in data-file order, which is the order pages list the words. Ids are not checked for
	 * duplicates, and add changes only the first match.
	 */
	static final List<Word> words = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		// data file: id, bg_color, save_c, share_c, content ("\n" marks a line break), tab separated
		for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			// A line needs at least five tab-separated fields; a non-number in the first four
			// fields throws and stops start-up.
			if (f.length < 5 || line.startsWith("#")) {
				continue;
			}
			Word w = new Word();
			w.id = Integer.parseInt(f[0]);
			w.color = Integer.parseInt(f[1]);
			w.save = Integer.parseInt(f[2]);
			w.share = Integer.parseInt(f[3]);
			// The two-character sequence backslash-n in the file becomes a real line break, which
			// escape writes back as \n in the JSON.
			w.content = f[4].replace("\\n", "\n");
			words.add(w);
		}
		// Bound to the loopback address only; a backlog of 0 leaves the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
				Integer.parseInt(args[0])), 0);
		server.createContext("/apps/v1/tc/getlist/", HotWordsServer::getList);
		server.createContext("/apps/v1/tc/addsave/", ex -> add(ex, true));
		server.createContext("/apps/v1/tc/addshare/", ex -> add(ex, false));
		server.start();
		System.out.println("hot-words server on port " + args[0] + ", " + words.size() + " words");
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String p : raw.split("&")) {
				int i = p.indexOf('=');
				// i > 0 drops pairs that have no '=' or an empty name. Values stay URL-encoded,
				// and a repeated name keeps its last value.
				if (i > 0) {
					q.put(p.substring(0, i), p.substring(i + 1));
				}
			}
		}
		return q;
	}

	static int intParam(Map<String, String> q, String name) {
		try {
			// A missing name gives null, which parseInt rejects, so an absent value and a
			// non-numeric one both give -1.
			return Integer.parseInt(q.get(name));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// pages start at 1; a page past the end has no data
	static synchronized void getList(HttpExchange ex) throws IOException {
		int page = intParam(query(ex), "page");
		if (page < 1) {
			answer(ex, "{\"error\":1,\"ismore\":false,\"data\":[]}");
			return;
		}
		// With 25 words, page 3 gives from 20 and to 25 with ismore false. Page 4 gives from = to
		// = 25: an empty data array but still error 0.
		int from = Math.min((page - 1) * PAGE_SIZE, words.size());
		int to = Math.min(from + PAGE_SIZE, words.size());
		StringBuilder data = new StringBuilder();
		for (Word w : words.subList(from, to)) {
			data.append(data.length() > 0 ? "," : "").append("{\"id\":").append(w.id)
					.append(",\"share_c\":").append(w.share).append(",\"save_c\":").append(w.save)
					.append(",\"content\":\"").append(escape(w.content)).append("\",\"bg_color\":")
					.append(w.color).append('}');
		}
		answer(ex, "{\"error\":0,\"ismore\":" + (to < words.size()) + ",\"data\":[" + data + "]}");
	}

	static synchronized void add(HttpExchange ex, boolean save) throws IOException {
		int id = intParam(query(ex), "id");
		for (Word w : words) {
			if (w.id == id) {
				if (save) {
					w.save++;
				} else {
					w.share++;
				}
				answer(ex, "{\"error\":0,\"id\":" + id + ",\"count\":" + (save ? w.save : w.share) + "}");
				return;
			}
		}
		answer(ex, "{\"error\":1,\"msg\":\"no such id\"}");
	}

	static String escape(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c == '\n') {
				b.append("\\n");
			} else if (c < 0x20) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	static void answer(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		// Every reply from these handlers is status 200, errors included, so a failure shows only
		// in the JSON error field.
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
