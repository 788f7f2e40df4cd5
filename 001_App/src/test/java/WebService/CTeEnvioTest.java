/*
 * Loads Principal.fxml only to obtain a PrincipalController and its log area, then calls CTeEnvio
 * directly. That mirrors PrincipalController's loop without running it. The portal data is loaded
 * once for the class, and each test works on its own CT-e or on the event list. Results are read
 * back from the portal through GET and from the files the stub writes into SAIDA.
 */
package WebService;

import App.Apoio;
import App.Model.CTeModel;
import App.Model.EventoCTeModel;
import App.Model.TipoEvento;
import App.Principal.Principal;
import App.Principal.PrincipalController;
import App.Tray.Tray;

import java.nio.file.Files;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static App.Apoio.SAIDA;
import static App.Apoio.aguarda;
import static App.Apoio.fx;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Envio de CT-e e eventos pelo CTeEnvio, como o laço de PrincipalController.startWS o chama, contra
 * os substitutos da Sefaz e do portal.
 */
class CTeEnvioTest {

    private static final CTeModel AUTORIZAR = Apoio.cte(1, true, true);
    private static final CTeModel DV_ERRADO = Apoio.cte(2, false, true);
    private static final CTeModel FORA_DO_SCHEMA = Apoio.cte(3, true, false);
    private static final EventoCTeModel CANCELAMENTO = Apoio.evento(1, TipoEvento.CANCELAMENTO, AUTORIZAR);
    private static final EventoCTeModel CCE = Apoio.evento(2, TipoEvento.CCE, AUTORIZAR);
    private static final EventoCTeModel INUTILIZACAO = Apoio.evento(3, TipoEvento.INUTILIZACAO, Apoio.cte(10, true, true));
    /**
     * Uses DV_ERRADO's key, so the event carries a key whose check digit is wrong.
     */
    private static final EventoCTeModel CCE_REJEITADA = Apoio.evento(4, TipoEvento.CCE, DV_ERRADO);

    private static PrincipalController pc;
    private static TextArea log;
    private final CTeEnvio envio = new CTeEnvio();

    @BeforeAll
    static void inicia() throws Exception {
        Apoio.prepara();
        Apoio.configura(Apoio.empresa(1, "Empresa A", "empresa-teste"));
        Apoio.iniciaSefaz();
        Apoio.iniciaPortal(List.of(AUTORIZAR, DV_ERRADO, FORA_DO_SCHEMA), List.of(CANCELAMENTO, CCE, INUTILIZACAO, CCE_REJEITADA));
        fx(() -> {
            // Tray starts first, and the controller is obtained without showing a Principal stage.
            new Tray().start(new Stage());
            FXMLLoader loader = new FXMLLoader(Principal.class.getResource("Principal.fxml"));
            loader.load();
            pc = loader.getController();
            log = (TextArea) loader.getNamespace().get("taLogAplicacao");
            return null;
        });
        aguarda(() -> Tray.getTrayIcon() != null);
    }

    @AfterAll
    static void para() throws Exception {
        Apoio.paraPortal();
    }

    /**
     * true while the CT-e with this id is still in the given portal list.
     */
    private static boolean pendente(long id, int lista) {
        return GET.getListaCTe(lista).stream().anyMatch(c -> c.getId() == id);
    }

    @Test
    void cteAutorizadoTemCteProcComAssinaturaEProtocolo() throws Exception {
        // Sends the object as returned by the portal's list 0, not the local constant.
        envio.envio(pc, GET.getListaCTe(0).stream().filter(c -> c.getId() == 1).findFirst().orElseThrow());
        assertFalse(pendente(1, 0));
        assertFalse(pendente(1, 1));
        // The authorized result holds the signed CTe followed by the protocol, in a cteProc
        // envelope.
        String proc = Files.readString(SAIDA.resolve("CTE11-Proc.xml"));
        assertTrue(proc.startsWith("<cteProc xmlns=\"http://www.portalfiscal.inf.br/cte\" versao=\"3.00\"><CTe>"));
        assertTrue(proc.contains("<infCte Id=\"CTe" + AUTORIZAR.getChave() + "\""));
        assertTrue(proc.contains("</infCte><Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\">"));
        assertTrue(proc.contains("<chCTe>" + AUTORIZAR.getChave() + "</chCTe>"));
        assertTrue(proc.contains("<cStat>100</cStat><xMotivo>Autorizado o uso do CT-e</xMotivo></infProt></protCTe></cteProc>"));
    }

    @Test
    void cteRejeitadoVaiParaNaoAutorizados() throws Exception {
        envio.envio(pc, DV_ERRADO);
        CTeModel rejeitado = GET.getListaCTe(1).stream().filter(c -> c.getId() == 2).findFirst().orElseThrow();
        assertFalse(rejeitado.isAutorizada());
        assertTrue(rejeitado.getxMotivo().startsWith("253 - Rejeição"));
        // A rejected CT-e produces no cteProc file.
        assertFalse(Files.exists(SAIDA.resolve("CTE12-Proc.xml")));
    }

    @Test
    void cteForaDoSchemaNaoEEnviado() throws Exception {
        envio.envio(pc, FORA_DO_SCHEMA);
        // Validation happens before sending, so the CT-e never leaves list 0.
        aguarda(() -> log.getText().contains("Erro inseperado: Erro na validação do XML"));
        assertTrue(pendente(3, 0));
    }

    @Test
    void cancelamentoCartaDeCorrecaoEInutilizacaoRegistrados() throws Exception {
        // Sends all four events, in the order the portal lists them.
        for (EventoCTeModel e : GET.getListaEvento(0)) {
            envio.enviarEvento(pc, e);
        }
        assertTrue(GET.getListaEvento(0).isEmpty());
        List<EventoCTeModel> rejeitados = GET.getListaEvento(1);
        // Only the event that uses the wrong-digit key is rejected. The other three leave both
        // lists.
        assertEquals(List.of(4L), rejeitados.stream().map(EventoCTeModel::getId).toList());
        assertTrue(rejeitados.get(0).getxMotivo().startsWith("Rejeição: Chave de Acesso inválida"));
        String canc = Files.readString(SAIDA.resolve("CTE11-cc-ret.xml"));
        String cce = Files.readString(SAIDA.resolve("CTE11-1-cce-ped.xml"));
        for (String proc : List.of(canc, cce)) {
            assertTrue(proc.contains("</infEvento><Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\">"));
            assertTrue(proc.contains("<cStat>135</cStat>"));
        }
        assertTrue(canc.contains("<tpEvento>110111</tpEvento>"));
        assertTrue(cce.contains("<tpEvento>110110</tpEvento>"));
    }
}
