/*
 * Stand-in for the app's online games database, written from the app's calls (specs/server.md),
 * for tests and local runs. It answers the /chess/*.php pages of every host from games kept in
 * memory. Clients reach it as an HTTPS proxy: -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<port>
 * -Djavax.net.ssl.trustStore=stubs/databasestandin.p12 -Djavax.net.ssl.trustStorePassword=standin
 * Run: java stubs/DatabaseStandIn.java [port]   (from the repository root)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DatabaseStandIn {

	public static final int PORTA = 18443;
	/** The keystore path (relative to the working dir) can be changed with -Dstubs.keystore. */
	public static final String KEYSTORE = "stubs/databasestandin.p12";
	public static final String PASSWORD = "standin";

	/** The keys of Partita.getJSON, in the order the app writes them. */
	private static final String[] CHIAVI = {"event", "site", "giorno", "turno", "whitenome", "whitecognome",
		"blacknome", "blackcognome", "whiteelo", "blackelo", "result", "eco", "game", "fen"};
	private static final Pattern CHIAVE = Pattern.compile("\\s*\"(\\w+)\"\\s*:\\s*\"");
	// A value ends at the quote followed by the next known key or by the end of the object.
	private static final Pattern FINE = Pattern.compile("\"\\s*(?:,\\s*\"(?:" + String.join("|", CHIAVI)
		+ ")\"\\s*:|\\})");
	private static final Set<String> RISULTATI = Set.of("1-0", "0-1", "1/2-1/2", "1/2", "*");

	/** The two stores: "users" and "generic"; each game is the map of its JSON keys. */
	private final Map<String, List<Map<String, String>>> archivi = new HashMap<>();
	private final Map<String, Set<String>> chiaviArchivi = new HashMap<>();
	private final Set<Socket> aperti = Collections.synchronizedSet(new HashSet<>());
	private ServerSocket proxy;
	private HttpsServer server;

	public static void main(String[] args) throws Exception {
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : PORTA;
		start(porta);
		System.out.println("DatabaseStandIn in ascolto su 127.0.0.1:" + porta);
	}

	/** Starts the proxy on 127.0.0.1:porta with empty stores. */
	public static DatabaseStandIn start(int porta) throws Exception {
		DatabaseStandIn d = new DatabaseStandIn();
		for (String a : new String[]{"users", "generic"}) {
			d.archivi.put(a, new ArrayList<>());
			d.chiaviArchivi.put(a, new HashSet<>());
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", KEYSTORE))) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		d.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		d.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		d.server.createContext("/", d::gestisci);
		d.server.start();
		d.proxy = new ServerSocket();
		d.proxy.setReuseAddress(true);
		d.proxy.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta));
		Thread t = new Thread(d::accetta, "DatabaseStandIn");
		t.start();
		return d;
	}

	/** Closes the proxy, the open tunnels and the inner server; the stored games are dropped. */
	public void stop() {
		try {
			proxy.close();
		} catch (IOException e) {
		}
		synchronized (aperti) {
			for (Socket s : aperti)
				chiudi(s);
		}
		server.stop(0);
	}

	private void accetta() {
		while (!proxy.isClosed()) {
			try {
				Socket s = proxy.accept();
				Thread t = new Thread(() -> tunnel(s));
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
			}
		}
	}

	/** Answers CONNECT with 200 and copies the bytes both ways to the inner HTTPS server. */
	private void tunnel(Socket cliente) {
		aperti.add(cliente);
		try {
			InputStream in = cliente.getInputStream();
			ByteArrayOutputStream testa = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				testa.write(b);
				String s = testa.toString(StandardCharsets.ISO_8859_1);
				if (s.endsWith("\r\n\r\n") || s.endsWith("\n\n"))
					break;
			}
			if (!testa.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ")) {
				cliente.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n"
					.getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			Socket interno = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
			aperti.add(interno);
			cliente.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
				.getBytes(StandardCharsets.ISO_8859_1));
			cliente.getOutputStream().flush();
			Thread t = new Thread(() -> copia(cliente, interno));
			t.setDaemon(true);
			t.start();
			copia(interno, cliente);
			chiudi(interno);
			aperti.remove(interno);
		} catch (IOException e) {
		} finally {
			chiudi(cliente);
			aperti.remove(cliente);
		}
	}

	private static void copia(Socket da, Socket a) {
		try {
			da.getInputStream().transferTo(a.getOutputStream());
			a.shutdownOutput();
		} catch (IOException e) {
		}
	}

	private static void chiudi(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	/** Routes on the path, whatever the host; every answer is UTF-8 text with status 200. */
	private void gestisci(HttpExchange x) throws IOException {
		byte[] corpo = x.getRequestBody().readAllBytes();
		String pagina = x.getRequestURI().getPath();
		String risposta;
		switch (pagina) {
			case "/chess/insertusergame.php": risposta = inserisci("users", corpo); break;
			case "/chess/insertgame.php": risposta = inserisci("generic", corpo); break;
			case "/chess/completamentonomeutenti.php": risposta = completa("users", corpo); break;
			case "/chess/completamentonome.php": risposta = completa("generic", corpo); break;
			case "/chess/selectusersgames.php": risposta = seleziona("users", corpo); break;
			case "/chess/selectgames.php": risposta = seleziona("generic", corpo); break;
			default: risposta = null;
		}
		byte[] b = risposta == null ? new byte[0] : risposta.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		// One request per connection: the JDK's HTTPS server can miss a second request that
		// arrives on a kept-alive connection before it reads again.
		x.getResponseHeaders().set("Connection", "close");
		x.sendResponseHeaders(risposta == null ? 404 : 200, b.length == 0 ? -1 : b.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(b);
		}
	}

	/** Stores each game of the JSON array unless already stored; answers the number stored. */
	private String inserisci(String archivio, byte[] corpo) {
		String testo;
		try {
			testo = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(corpo)).toString();
		} catch (CharacterCodingException e) {
			testo = new String(corpo, StandardCharsets.ISO_8859_1);
		}
		int n = 0;
		synchronized (archivi) {
			for (Map<String, String> p : leggiJSON(testo)) {
				String chiave = String.join("\u0000", v(p, "event"), v(p, "site"), v(p, "giorno"), v(p, "turno"),
					v(p, "whitenome"), v(p, "whitecognome"), v(p, "blacknome"), v(p, "blackcognome"), v(p, "game"));
				if (chiaviArchivi.get(archivio).add(chiave)) {
					archivi.get(archivio).add(p);
					n++;
				}
			}
		}
		return n + "\n";
	}

	/** The app's hand-built array: values are not escaped, so a value ends only before a known key. */
	static List<Map<String, String>> leggiJSON(String s) {
		List<Map<String, String>> partite = new ArrayList<>();
		int i = s.indexOf('{');
		while (i >= 0) {
			Map<String, String> p = new HashMap<>();
			int j = i + 1;
			Matcher c = CHIAVE.matcher(s), f = FINE.matcher(s);
			boolean chiuso = false;
			while (!chiuso && c.region(j, s.length()).lookingAt() && f.find(c.end())) {
				p.put(c.group(1), s.substring(c.end(), f.start()));
				chiuso = f.group().endsWith("}");
				j = chiuso ? f.end() : f.start() + f.group().indexOf(',') + 1;
			}
			if (!p.isEmpty())
				partite.add(p);
			if (!chiuso)
				break;
			i = s.indexOf('{', j);
		}
		return partite;
	}

	/** Distinct nome#cognome lines of players whose surname starts with the text, or fallimento. */
	private String completa(String archivio, byte[] corpo) {
		String testo = v(leggiForm(corpo), "cognome").trim().toLowerCase();
		TreeMap<String, String> giocatori = new TreeMap<>();
		if (!testo.isEmpty()) {
			synchronized (archivi) {
				for (Map<String, String> p : archivi.get(archivio))
					for (String colore : new String[]{"white", "black"}) {
						String nome = v(p, colore + "nome").trim(), cognome = v(p, colore + "cognome").trim();
						if (!cognome.isEmpty() && cognome.toLowerCase().startsWith(testo))
							giocatori.put((cognome + "#" + nome).toLowerCase(), nome + "#" + cognome);
					}
			}
		}
		if (giocatori.isEmpty())
			return "fallimento\n";
		StringBuilder b = new StringBuilder();
		int n = 0;
		for (String g : giocatori.values()) {
			if (n++ == 20)
				break;
			b.append(g).append('\n');
		}
		return b.toString();
	}

	/** The stored games passing every filter sent, as PGN that Partita.getPartita reads. */
	private String seleziona(String archivio, byte[] corpo) {
		Map<String, String> q = leggiForm(corpo);
		int max = numero(q.get("maxpartite"));
		String posizione = nullo(q.get("position")) ? null : q.get("position").trim();
		StringBuilder b = new StringBuilder();
		int n = 0;
		synchronized (archivi) {
			for (Map<String, String> p : archivi.get(archivio)) {
				if (max > 0 && n == max)
					break;
				boolean colori = giocatori(p, q, "white", "black") || ("true".equals(v(q, "ignor").trim())
					&& giocatori(p, q, "black", "white"));
				if (colori && eco(p, q) && data(p, q) && (posizione == null || posizione(p, posizione))) {
					pgn(p, b);
					n++;
				}
			}
		}
		return b.toString();
	}

	/** Names and minimum Elo, with the game's White read as colore a and its Black as colore b. */
	private static boolean giocatori(Map<String, String> p, Map<String, String> q, String a, String b) {
		return nome(v(p, a + "nome"), q.get("whitename")) && nome(v(p, a + "cognome"), q.get("whitesurname"))
			&& nome(v(p, b + "nome"), q.get("blackname")) && nome(v(p, b + "cognome"), q.get("blacksurname"))
			&& elo(v(p, a + "elo"), q.get("elowhite")) && elo(v(p, b + "elo"), q.get("eloblack"));
	}

	/** Trimmed, case-insensitive prefix match. */
	private static boolean nome(String memorizzato, String cercato) {
		return nullo(cercato) || memorizzato.trim().toLowerCase().startsWith(cercato.trim().toLowerCase());
	}

	private static boolean elo(String memorizzato, String minimo) {
		int m = numero(minimo);
		return m <= 0 || numero(memorizzato) >= m;
	}

	private static boolean eco(Map<String, String> p, Map<String, String> q) {
		String e = v(p, "eco").trim(), da = q.get("eco0"), a = q.get("eco1");
		if (nullo(da) && nullo(a))
			return true;
		if (e.isEmpty() || e.equals("?"))
			return false;
		return (nullo(da) || e.compareToIgnoreCase(da.trim()) >= 0) && (nullo(a) || e.compareToIgnoreCase(a.trim()) <= 0);
	}

	/** The game's possible dates (? as 0 or 9) must meet the range given (? as 00 low, 99 high). */
	private static boolean data(Map<String, String> p, Map<String, String> q) {
		String da = q.get("giorno0"), a = q.get("giorno1"), d = v(p, "giorno");
		return (nullo(da) || data(d, '9').compareTo(data(da, '0')) >= 0)
			&& (nullo(a) || data(d, '0').compareTo(data(a, '9')) <= 0);
	}

	/** YYYY.MM.DD with the year padded to 4 digits and each ? read as jolly. */
	private static String data(String d, char jolly) {
		String[] parti = (d.trim() + "..").split("\\.", -1);
		String[] lunghezze = {"0000", "00", "00"};
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			String s = parti[i].isEmpty() ? "?" : parti[i];
			if (s.chars().allMatch(c -> c == '?'))
				s = lunghezze[i].replace('0', jolly);
			b.append(lunghezze[i].substring(Math.min(s.length(), lunghezze[i].length()))).append(s.replace('?', jolly)).append('.');
		}
		return b.toString();
	}

	/** A '#'-joined sequence must equal the game's list; a single placement must be one of its entries. */
	private static boolean posizione(Map<String, String> p, String cercata) {
		List<String> lista = voci(v(p, "fen"));
		if (cercata.contains("#"))
			return lista.equals(voci(cercata));
		String disposizione = cercata.split(" ")[0];
		for (String voce : lista)
			if (voce.split(" ")[0].equals(disposizione))
				return true;
		return false;
	}

	private static List<String> voci(String fen) {
		List<String> l = new ArrayList<>();
		for (String s : fen.split("#"))
			if (!s.trim().isEmpty())
				l.add(s.trim());
		return l;
	}

	private static void pgn(Map<String, String> p, StringBuilder b) {
		String risultato = v(p, "result").trim();
		if (!RISULTATI.contains(risultato))
			risultato = "*";
		tag(b, "Event", v(p, "event"));
		tag(b, "Site", v(p, "site"));
		tag(b, "Date", v(p, "giorno"));
		tag(b, "Round", v(p, "turno"));
		tag(b, "White", giocatore(v(p, "whitenome"), v(p, "whitecognome")));
		tag(b, "Black", giocatore(v(p, "blacknome"), v(p, "blackcognome")));
		tag(b, "Result", risultato);
		for (String[] t : new String[][]{{"WhiteElo", "whiteelo"}, {"BlackElo", "blackelo"}, {"ECO", "eco"}}) {
			String valore = v(p, t[1]).trim();
			if (!valore.isEmpty() && !valore.equals("?"))
				tag(b, t[0], valore);
		}
		b.append('\n').append((v(p, "game").trim() + " " + risultato).trim()).append("\n\n");
	}

	private static void tag(StringBuilder b, String nome, String valore) {
		b.append('[').append(nome).append(" \"").append(valore).append("\"]\n");
	}

	private static String giocatore(String nome, String cognome) {
		return nome.trim().isEmpty() ? cognome.trim() : cognome.trim() + ", " + nome.trim();
	}

	/** The app's form bodies, URL-encoded UTF-8; a stray '%' is kept as it is. */
	static Map<String, String> leggiForm(byte[] corpo) {
		Map<String, String> q = new HashMap<>();
		for (String coppia : new String(corpo, StandardCharsets.ISO_8859_1).split("&")) {
			int i = coppia.indexOf('=');
			if (i > 0)
				q.put(decodifica(coppia.substring(0, i)), decodifica(coppia.substring(i + 1)));
		}
		return q;
	}

	private static String decodifica(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+')
				c = ' ';
			else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
				&& Character.digit(s.charAt(i + 2), 16) >= 0) {
				c = (char) Integer.parseInt(s.substring(i + 1, i + 3), 16);
				i += 2;
			}
			b.write(c);
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	/** Missing, "", 0, ????.??.?? and NULL mean no filter. */
	private static boolean nullo(String s) {
		if (s == null)
			return true;
		s = s.trim();
		return s.isEmpty() || s.equals("0") || s.equals("????.??.??") || s.equals("NULL");
	}

	private static int numero(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String v(Map<String, String> m, String k) {
		String s = m.get(k);
		return s == null ? "" : s;
	}
}
