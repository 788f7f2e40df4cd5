/*
 * Reads the lists of pending CT-e and events from the portal and decodes the JSON with Gson. Both
 * readers go through chamar, which adds the active company's token, optionally sends a JSON body,
 * and turns every non-200 reply or IO failure into an unchecked exception. CarregaXml.empresa must
 * therefore be set before any call.
 */
package WebService;

import App.Model.CTeModel;
import App.Model.EventoCTeModel;
import App.Util.CarregaXml;
import App.Util.ConfigModulo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Consulta o portal. lista 0 = documentos aguardando envio, 1 = não autorizados.
 */
public class GET {

    /**
     * One Gson instance, shared by this class and other classes of the package, both to read
     * replies and to write request bodies.
     */
    static final Gson GSON = new Gson();

    public static List<CTeModel> getListaCTe(int lista) {
        // The list number becomes the last path segment, so list 1 requests "ctes/1" under the
        // portal base address.
        return GSON.fromJson(chamar("GET", "ctes/" + lista, null), new TypeToken<List<CTeModel>>() {}.getType());
    }

    public static List<EventoCTeModel> getListaEvento(int lista) {
        return GSON.fromJson(chamar("GET", "eventos/" + lista, null), new TypeToken<List<EventoCTeModel>>() {}.getType());
    }

    /**
     * Chama o portal com o token da empresa ativa (corpo em JSON, se houver) e devolve a resposta.
     * Qualquer código diferente de 200 ou falha de IO lança exceção não verificada.
     */
    static String chamar(String metodo, String caminho, Object corpo) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(ConfigModulo.getSVR() + caminho).openConnection();
            con.setRequestMethod(metodo);
            // The token travels as a header named token on every request, taken from the active
            // company at call time.
            con.setRequestProperty("token", CarregaXml.empresa.getToken());
            if (corpo != null) {
                con.setDoOutput(true);
                // A body is written only when corpo is not null, serialised with the shared Gson
                // as UTF-8 JSON.
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = con.getOutputStream()) {
                    out.write(GSON.toJson(corpo).getBytes(StandardCharsets.UTF_8));
                }
            }
            // Reading the status code sends the request, so any code other than 200, such as 201
            // or 204, is reported as an error with the method and path.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IllegalStateException("Portal: " + metodo + " " + caminho + " retornou HTTP " + con.getResponseCode());
            try (InputStream in = con.getInputStream()) {
                // The whole response body is decoded as UTF-8 for Gson.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // IO failures are wrapped as unchecked, so callers of the list methods see no checked
            // exceptions.
            throw new UncheckedIOException(e);
        }
    }
}
