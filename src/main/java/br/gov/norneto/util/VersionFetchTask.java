/*
 * Downloads a small XML document on a background thread, reads the text of its first version
 * element and shows it next to the app's own version in a TextView. doInBackground delegates to
 * fetchVersionXml, which opens the connection and passes the body through readVersionFromStream
 * and then parseVersion. onPostExecute hands the result, or null on any failure, to showVersion on
 * the UI thread.
 */
package br.gov.norneto.util;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.ca.android.app.CaMDOHTTPClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** @noinspection ALL*/
public class VersionFetchTask extends AsyncTask<Void, Void, String> {

    /**
     * May be null; in that case showVersion changes nothing on screen.
     */
    private TextView textView;

    public VersionFetchTask(TextView textView) {
        this.textView = textView;
    }

    private String readVersionFromStream(InputStream is) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }

            // Lines are joined back with newlines so the parser sees the body with its line
            // breaks. Try-with-resources closes the reader and, through it, the stream.
            return parseVersion(sb.toString());
        }
    }
    
    private String parseVersion(String xmlString) {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xmlString));
            int eventType = parser.getEventType();
            
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only text that directly follows a version start tag counts. An empty or nested
                // element is skipped and the scan goes on. Null is returned if no such text
                // appears or if parsing fails.
                if (eventType == XmlPullParser.START_TAG && "version".equals(parser.getName())) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        return parser.getText();
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e("DownloadXmlTask", "Erro ao fazer parsing do XML", e);
        }
        return null;
    }
    
    private String getAppVersion() {
        return "3.7.31";
    }

    protected String fetchVersionXml(Void... voids) {
        try {
            String urlString = VersionUrlBuilder.buildVersionUrl("https://www.bank.example/mobile20/");
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection)
                    CaMDOHTTPClient.openConnection(url);
            // The connection is disconnected whether reading succeeds or throws, and an
            // IOException is logged and becomes a null result.
            try {
                return readVersionFromStream(conn.getInputStream());
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            Log.e("DownloadXmlTask", "Erro ao baixar a string da URL", e);
        }
        return null;
    }

    protected void showVersion(String versao) {
        if (versao != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Versão extraída: ").append(versao);
            if (textView != null) {
                // With a fetched value the label reads "Versão: <app version>-<fetched>"; without
                // one it shows only the app version and logs the failure.
                String versaoTexto = String.format("Versão: %s-%s%s",getAppVersion(), versao, "");
                textView.setText(versaoTexto);
            }
        } else {
            if (textView != null) {
                textView.setText(String.format("Versão: %s", getAppVersion()));
            }
            Log.e("DownloadXmlTask",
                    "Não foi possível extrair a versão do XML.");
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        return fetchVersionXml(voids);
    }

    @Override
    protected void onPostExecute(String result) {
        showVersion(result);
    }
}
