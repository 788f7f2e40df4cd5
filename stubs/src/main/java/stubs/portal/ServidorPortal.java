// Stands in for the company's back-end portal (REST at http://localhost:8084/portal/api-v1/cte/): serves the
// CT-e and events of each token from a JSON data file and takes back results and final XMLs.
package stubs.portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

/**
 * Uso: ServidorPortal dados.json pastaXml. dados.json: {"token": {"ctes": [CTeModel...], "eventos": [EventoCTeModel...]}}.
 * Lista 0 = nunca devolvido por retorno; lista 1 = devolvido com autorizada=false. Estado só em memória.
 */
public class ServidorPortal {

    private static final String CONTEXTO = "/portal/api-v1/cte/";
    private static final String[] CAMPOS = {"situacao", "autorizada", "protocolo", "dhRecibo", "xMotivo"};

    private static JsonObject dados;
    private static Path pasta;
    /** token/tipo/id dos documentos já devolvidos por retorno. */
    private static final Set<String> devolvidos = new HashSet<>();

    public static void main(String[] args) throws IOException {
        dados = JsonParser.parseString(Files.readString(Path.of(args[0]))).getAsJsonObject();
        pasta = Files.createDirectories(Path.of(args[1]));
        HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", 8084), 0);
        servidor.createContext(CONTEXTO, ServidorPortal::tratar);
        servidor.start();
        System.out.println("Portal em http://localhost:8084" + CONTEXTO + " (" + dados.size() + " token(s))");
    }

    private static void tratar(HttpExchange ex) throws IOException {
        String metodo = ex.getRequestMethod();
        String caminho = ex.getRequestURI().getPath().substring(CONTEXTO.length());
        String token = ex.getRequestHeaders().getFirst("token");
        String corpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject empresa = dados.has(token) ? dados.getAsJsonObject(token) : null;
        String tipo = caminho.split("/")[0];
        int codigo = 200;
        String resposta = "";
        String resumo;

        if (caminho.equals("status")) {
            resumo = "ok";
        } else if (empresa == null) {
            codigo = 401;
            resumo = "token desconhecido";
        } else if (metodo.equals("GET") && caminho.matches("(ctes|eventos)/[01]")) {
            boolean naoAutorizados = caminho.endsWith("1");
            JsonArray lista = new JsonArray();
            for (JsonElement e : empresa.getAsJsonArray(tipo)) {
                JsonObject d = e.getAsJsonObject();
                boolean devolvido = devolvidos.contains(token + "/" + tipo + "/" + d.get("id").getAsLong());
                if (naoAutorizados ? devolvido && !d.get("autorizada").getAsBoolean() : !devolvido)
                    lista.add(d);
            }
            resposta = lista.toString();
            resumo = lista.size() + " documento(s)";
        } else if (metodo.equals("POST") && caminho.matches("(ctes|eventos)/retorno")) {
            JsonObject r = JsonParser.parseString(corpo).getAsJsonObject();
            long id = r.get("id").getAsLong();
            JsonObject d = null;
            for (JsonElement e : empresa.getAsJsonArray(tipo))
                if (e.getAsJsonObject().get("id").getAsLong() == id)
                    d = e.getAsJsonObject();
            if (d == null) {
                codigo = 404;
                resumo = "id " + id + " não encontrado";
            } else {
                for (String c : CAMPOS)
                    d.add(c, r.get(c));
                if (r.has("xml") && !r.get("xml").isJsonNull())
                    d.add("xml", r.get("xml"));
                devolvidos.add(token + "/" + tipo + "/" + id);
                resumo = "id " + id + " autorizada=" + d.get("autorizada") + " situacao=" + d.get("situacao")
                        + " protocolo=" + d.get("protocolo") + " xMotivo=" + d.get("xMotivo");
            }
        } else if (metodo.equals("POST") && caminho.equals("xml")) {
            JsonObject r = JsonParser.parseString(corpo).getAsJsonObject();
            Path arquivo = pasta.resolve(r.get("nome").getAsString() + ".xml");
            Files.writeString(arquivo, r.get("xml").getAsString());
            resumo = "numeroFiscal " + r.get("numeroFiscal") + " gravado em " + arquivo;
        } else {
            codigo = 404;
            resumo = "caminho desconhecido";
        }

        System.out.println(metodo + " " + caminho + " token=" + token + " -> " + codigo + " " + resumo);
        byte[] bytes = resposta.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(codigo, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
