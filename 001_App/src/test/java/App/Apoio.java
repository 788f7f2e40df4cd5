/*
 * Builds the shared test environment. prepara must run first in each test JVM: it starts JavaFX,
 * creates the PKCS12 store behind the substitute certificate provider and empties Config.
 * configura then puts companies into CarregaXml's static state and saves them. cte and evento
 * build the documents that iniciaPortal serialises for a portal stub running in a child JVM, while
 * the Sefaz stub runs in-process. The remaining helpers let a test drive JavaFX windows from its
 * own thread and wait on results.
 */
package App;

import App.Model.Ambientes;
import App.Model.CTeModel;
import App.Model.CertificadoModel;
import App.Model.EmpresaModel;
import App.Model.EventoCTeModel;
import App.Model.Situacao;
import App.Model.TipoEvento;
import App.Util.CarregaXml;
import App.Util.ConfigModulo;

import Gov.tortazo.util.Estados;

import com.google.gson.Gson;

import java.beans.XMLDecoder;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Security;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import stubs.certificado.ProvedorWindowsMY;
import stubs.sefaz.ServidorSefaz;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Apoio dos testes: JavaFX, o repositório de certificados substituto com a chave "empresa-teste" e o
 * certificado confiável sem chave "confiavel", a pasta Config limpa, as empresas e os substitutos da
 * Sefaz e do portal. Cada classe de teste roda na sua própria JVM, na pasta target/teste.
 */
public class Apoio {

    /**
     * Used unchanged in the certificate name, in every CT-e key and in the emit, inutilização and
     * event XML, so all documents point at one issuer.
     */
    public static final String CNPJ = "00000000000191";
    /**
     * Relative to the working directory. iniciaPortal recreates it and passes it to the portal
     * stub, and tests read the files the stub writes there.
     */
    public static final Path SAIDA = Path.of("portal/saida");
    private static Process portal;

    public static void prepara() throws Exception {
        // startup throws IllegalStateException when the toolkit is already running in this JVM.
        // That happens on every call after the first, because PrincipalTest calls prepara before
        // each test.
        try {
            Platform.startup(() -> {});
        } catch (IllegalStateException e) {
            // já iniciado
        }
        // Keeps the JavaFX runtime alive when a test closes its last window, so later tests can
        // still open stages.
        Platform.setImplicitExit(false);
        // The relative link target is resolved from the folder that holds the link.
        if (!Files.exists(Path.of("schemas"))) {
            Files.createSymbolicLink(Path.of("schemas"), Path.of("../../schemas"));
        }
        // The store is generated once and reused. Deleting teste.p12 makes the three keytool steps
        // run again.
        Path p12 = Path.of("teste.p12");
        if (!Files.exists(p12)) {
            // The CN carries the company name and the CNPJ separated by a colon.
            keytool("-genkeypair", "-alias", "empresa-teste", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                    "-dname", "CN=EMPRESA TESTE LTDA:" + CNPJ + ", O=Teste, C=BR");
            keytool("-exportcert", "-alias", "empresa-teste", "-file", "teste.cer");
            // Importing the exported certificate as a trusted entry gives the store a second alias
            // with the same certificate and no private key.
            keytool("-importcert", "-noprompt", "-alias", "confiavel", "-file", "teste.cer");
        }
        // The password must match the -storepass that keytool uses. Both properties are set before
        // the provider is registered.
        System.setProperty("windows.my.arquivo", p12.toString());
        System.setProperty("windows.my.senha", "123456");
        Security.addProvider(new ProvedorWindowsMY());
        System.setProperty("cte.webservices", "../../../stubs/webservices-local.properties");
        // Gives every caller an empty configuration, which is why readConfig returns false until
        // configura saves.
        apaga(Path.of("Config"));
        Files.createDirectories(Path.of("Config"));
    }

    /**
     * Always works on teste.p12 as PKCS12 with the fixed password, so callers supply only the
     * action and its options.
     */
    private static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool", "-keystore", "teste.p12",
                "-storetype", "PKCS12", "-storepass", "123456"));
        cmd.addAll(List.of(args));
        // waitFor blocks until keytool ends, so the next step sees the entry it wrote.
        new ProcessBuilder(cmd).inheritIO().start().waitFor();
    }

    static void apaga(Path p) throws Exception {
        if (Files.exists(p)) {
            try (Stream<Path> s = Files.walk(p)) {
                // Files.walk yields a folder before its contents. Reverse ordering puts longer
                // child paths first, for example Config/empresas.xml before Config, so each folder
                // is already empty when it is deleted.
                s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /**
     * The token is "token-" plus the id, so only id 1 matches the data that iniciaPortal writes.
     */
    public static EmpresaModel empresa(int id, String nome, String alias) {
        EmpresaModel e = new EmpresaModel();
        e.setId(id);
        e.setNome(nome);
        e.setToken("token-" + id);
        e.setEstado(Estados.RS);
        e.setAmbiente(Ambientes.HOMOLOGACAO);
        e.setCertificado(new CertificadoModel(alias, "", ""));
        return e;
    }

    /**
     * Grava o cadastro e a configuração (portal local, ciclo de 1 s) com a primeira empresa ativa.
     */
    public static void configura(EmpresaModel... empresas) {
        // Copied into a mutable list so the Empresas window can add and remove entries. The first
        // argument becomes active, so at least one company is required.
        CarregaXml.empresas = new ArrayList<>(List.of(empresas));
        CarregaXml.empresa = empresas[0];
        CarregaXml.Tempo = "1";
        ConfigModulo.AMBIENTE = ConfigModulo.Ambiente.LH;
        CarregaXml.saveConfig();
    }

    /**
     * O cadastro como está gravado em Config/empresas.xml.
     */
    @SuppressWarnings("unchecked")
    public static List<EmpresaModel> gravadas() throws Exception {
        // Reads the file directly and not through CarregaXml, so tests see what was actually
        // persisted, as new objects on each call.
        try (XMLDecoder d = new XMLDecoder(new FileInputStream("Config/empresas.xml"))) {
            return (List<EmpresaModel>) d.readObject();
        }
    }

    public static void iniciaSefaz() throws Exception {
        // Starts the Sefaz stub inside the test JVM on port 8085.
        ServidorSefaz.main(new String[]{"8085"});
    }

    /**
     * Inicia o portal substituto noutro processo com os documentos do token da empresa 1.
     */
    public static void iniciaPortal(List<CTeModel> ctes, List<EventoCTeModel> eventos) throws Exception {
        apaga(Path.of("portal"));
        Files.createDirectories(SAIDA);
        Path dados = Path.of("portal/dados.json");
        // The JSON has the form {"token-1":{"ctes":[...],"eventos":[...]}}, so the documents
        // belong to that one token.
        Files.writeString(dados, new Gson().toJson(Map.of("token-1", Map.of("ctes", ctes, "eventos", eventos))));
        // A separate JVM on the same classpath. Its output goes to portal/portal.log, and
        // paraPortal can stop it.
        portal = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "stubs.portal.ServidorPortal", dados.toString(), SAIDA.toString())
                .redirectErrorStream(true).redirectOutput(new File("portal/portal.log")).start();
        // Polls the status endpoint on port 8084 until it answers 200. Connection errors count as
        // not ready.
        aguarda(() -> {
            try {
                return ((HttpURLConnection) new URL("http://localhost:8084/portal/api-v1/cte/status").openConnection()).getResponseCode() == 200;
            } catch (Exception e) {
                return false;
            }
        });
    }

    public static void paraPortal() throws Exception {
        if (portal != null) {
            portal.destroy();
            // waitFor returns only after the child process has ended.
            portal.waitFor();
        }
    }

    /**
     * Lote enviCTe com um CT-e da série 1, chave com o dígito verificador certo ou errado, ou com Id
     * fora do schema; indentado, como pode vir do portal.
     */
    public static CTeModel cte(long n, boolean dvCerto, boolean idValido) {
        // Builds 43 digits: the fixed prefix, the CNPJ, model 57 and series 001 (matching mod and
        // serie in the XML), n padded to nine digits, a single 1, and 10000000 + n. The last eight
        // digits sit at positions 35 to 42 and become cCT, and n below 90000000 keeps them at
        // eight digits.
        String c = "43" + "2612" + CNPJ + "57" + "001" + String.format("%09d", n) + "1" + (10000000 + n);
        int soma = 0;
        // Mod-11 sum. Weights run from 2 to 9 and then restart at 2, starting at the rightmost of
        // the 43 digits.
        for (int i = 42, peso = 2; i >= 0; i--, peso = peso == 9 ? 2 : peso + 1) soma += (c.charAt(i) - '0') * peso;
        // A remainder of 0 or 1 would give 11 or 10, so the digit is 0 in those cases. For
        // example, a remainder of 3 gives 8.
        int dv = 11 - soma % 11 >= 10 ? 0 : 11 - soma % 11;
        // (dv + 1) % 10 never equals dv: 8 becomes 9 and 9 becomes 0, so the wrong key still has
        // 44 digits.
        String chave = c + (dvCerto ? dv : (dv + 1) % 10);
        CTeModel cte = new CTeModel();
        cte.setId(n);
        cte.setNumeroFiscal(n);
        cte.setChave(chave);
        cte.setTomadorNome("Tomador " + n);
        cte.setSituacao(Situacao.ASSINADA);
        // Without idValido, the first digit is dropped, so the Id holds 43 digits after "CTe"
        // while the key itself keeps 44.
        cte.setXml("<enviCTe xmlns=\"http://www.portalfiscal.inf.br/cte\" versao=\"3.00\">\n  <idLote>" + n + "</idLote>\n  <CTe>\n"
                + "    <infCte Id=\"CTe" + (idValido ? chave : chave.substring(1)) + "\" versao=\"3.00\">\n"
                + "      <ide>\n        <cUF>43</cUF>\n        <cCT>" + chave.substring(35, 43) + "</cCT>\n        <CFOP>5353</CFOP>\n"
                + "        <natOp>PRESTACAO DE SERVICO</natOp>\n        <mod>57</mod>\n        <serie>1</serie>\n        <nCT>" + n + "</nCT>\n"
                + "        <tpAmb>2</tpAmb>\n      </ide>\n      <emit>\n        <CNPJ>" + CNPJ + "</CNPJ>\n        <xNome>EMPRESA TESTE</xNome>\n"
                + "      </emit>\n      <vPrest>\n        <vTPrest>150.00</vTPrest>\n      </vPrest>\n    </infCte>\n  </CTe>\n</enviCTe>\n");
        return cte;
    }

    /**
     * Builds either an inutilização request for the CT-e's number or an event for its key. Any
     * type other than CCE and INUTILIZACAO gets the cancellation layout.
     */
    public static EventoCTeModel evento(long id, TipoEvento tipo, CTeModel cte) {
        EventoCTeModel e = new EventoCTeModel();
        e.setId(id);
        e.setTipo(tipo);
        e.setNumeroFiscal(cte.getNumeroFiscal());
        e.setSequencia(1);
        e.setJustificativa("Justificativa do evento " + id);
        String k = cte.getChave();
        if (tipo == TipoEvento.INUTILIZACAO) {
            // The number appears twice in the Id, as the start and the end of the range, matching
            // nCTIni and nCTFin.
            String num = String.format("%09d", cte.getNumeroFiscal());
            e.setXml("<inutCTe xmlns=\"http://www.portalfiscal.inf.br/cte\" versao=\"3.00\"><infInut Id=\"ID4326" + CNPJ + "57001" + num + num
                    + "\"><tpAmb>2</tpAmb><xServ>INUTILIZAR</xServ><cUF>43</cUF><ano>26</ano><CNPJ>" + CNPJ + "</CNPJ><mod>57</mod><serie>1</serie><nCTIni>"
                    + cte.getNumeroFiscal() + "</nCTIni><nCTFin>" + cte.getNumeroFiscal() + "</nCTFin><xJust>Numero pulado por falha</xJust></infInut></inutCTe>");
            return e;
        }
        String tp = tipo == TipoEvento.CCE ? "110110" : "110111";
        String det = tipo == TipoEvento.CCE
                ? "<evCCeCTe><descEvento>Carta de Correcao</descEvento><infCorrecao><grupoAlterado>ide</grupoAlterado><campoAlterado>natOp</campoAlterado><valorAlterado>TRANSPORTE</valorAlterado></infCorrecao></evCCeCTe>"
                : "<evCancCTe><descEvento>Cancelamento</descEvento><nProt>143260000000001</nProt><xJust>Erro na emissao do documento</xJust></evCancCTe>";
        // The Id is "ID", the type code, the 44-digit key and "01", which pairs with sequence 1
        // and nSeqEvento 1.
        e.setXml("<eventoCTe xmlns=\"http://www.portalfiscal.inf.br/cte\" versao=\"3.00\"><infEvento Id=\"ID" + tp + k + "01\"><cOrgao>43</cOrgao><tpAmb>2</tpAmb><CNPJ>"
                + CNPJ + "</CNPJ><chCTe>" + k + "</chCTe><dhEvento>2026-12-17T09:00:00-03:00</dhEvento><tpEvento>" + tp
                + "</tpEvento><nSeqEvento>1</nSeqEvento><detEvento versaoEvento=\"3.00\">" + det + "</detEvento></infEvento></eventoCTe>");
        return e;
    }

    /**
     * Queues the callable on the JavaFX thread and blocks for up to 30 s. Exceptions thrown by c
     * come back wrapped in ExecutionException. A call made from the JavaFX thread itself ends only
     * by timeout, because the queued task cannot run while that thread waits.
     */
    public static <T> T fx(Callable<T> c) throws Exception {
        FutureTask<T> f = new FutureTask<>(c);
        Platform.runLater(f);
        return f.get(30, TimeUnit.SECONDS);
    }

    /**
     * Checks the condition on the calling thread every 200 ms and fails the test after 60 s.
     */
    public static void aguarda(BooleanSupplier condicao) throws InterruptedException {
        long fim = System.currentTimeMillis() + 60000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > fim) {
                fail("Tempo esgotado");
            }
            Thread.sleep(200);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T no(Stage stage, String id) {
        // Finds the node by its fx:id through a CSS id selector. Returns null when nothing
        // matches, and the unchecked cast fails only where the caller uses the result.
        return (T) stage.getScene().lookup("#" + id);
    }

    public static boolean mostraDialogo(String cabecalho) {
        // Only windows that are showing and whose root is a DialogPane count, and the header text
        // must match exactly.
        return Window.getWindows().stream().anyMatch(w -> w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane
                && cabecalho.equals(((DialogPane) w.getScene().getRoot()).getHeaderText()));
    }

    public static Button botao(Stage stage, String texto) {
        // Throws NoSuchElementException when no node with the button style class has exactly this
        // text.
        return (Button) stage.getScene().getRoot().lookupAll(".button").stream()
                .filter(b -> texto.equals(((Button) b).getText())).findFirst().orElseThrow();
    }
}
