/*
 * Serves the example PGN from a local HTTP server and hands its http Uri to the game list, which
 * must download it and load all five games.
 */
package it.dario.brun.pgnchesseditortrial.app;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import it.dario.brun.pgnchesseditortrial.app.activities.ListaPartiteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;

/**
 * Loading games from an http link handed to the game list (job 31).
 */
@RunWith(RobolectricTestRunner.class)
public class HttpLinkTest {

	@Test
	public void job31LoadGamesFromAnHttpLink() throws Exception {
		ListaPartite.removeAll();
		byte[] pgn = RuntimeEnvironment.getApplication().getAssets().open("example.pgn").readAllBytes();
		// Port 0 lets the system pick a free port, read back later through getAddress; binding to
		// loopback keeps the server local.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/partite.pgn", x -> {
			// The exact body length is sent, so the response has a fixed length rather than being
			// chunked.
			x.sendResponseHeaders(200, pgn.length);
			x.getResponseBody().write(pgn);
			x.close();
		});
		server.start();
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/partite.pgn"));
			intent.setClass(RuntimeEnvironment.getApplication(), ListaPartiteActivity.class);
			ListaPartiteActivity lista = Ospite.avvia(intent);
			TextView intestazione = lista.findViewById(R.id.leveltext);
			Ospite.attendi(() -> intestazione.getText().toString().equals("Games: 5"));
			// Index 4 is the fifth and last game of the example file.
			assertEquals("Reti, Richard", ListaPartite.getPartita(4).getWhite());
		} finally {
			// Stopped in finally, so a failed wait does not leave the server bound.
			server.stop(0);
		}
	}
}
