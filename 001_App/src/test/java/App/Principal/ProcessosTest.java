/*
 * Tests share one Principal window and the static JVM state, so the declared order is required.
 * The first test runs before any portal exists, the third starts the portal whose results the
 * fourth lists, and the last counts the start messages logged earlier.
 */
package App.Principal;

import App.Apoio;
import App.Lista.Lista;
import App.Model.CTeModel;
import App.Model.TipoEvento;
import App.Modulos.Modulos;
import App.Tray.Tray;

import WebService.GET;

import java.awt.MenuItem;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static App.Apoio.aguarda;
import static App.Apoio.botao;
import static App.Apoio.fx;
import static App.Apoio.no;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Os processos (bandeja e laço de envio), a janela de status e a lista de não autorizados, na ordem
 * em que um usuário os usa.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProcessosTest {

    /**
     * Wrong check digit. It is shared by the test that sends it and the test that finds it in the
     * not-authorized list.
     */
    private static final CTeModel REJEITADO = Apoio.cte(2, false, true);
    private static Stage principal;

    @BeforeAll
    static void inicia() throws Exception {
        Apoio.prepara();
        Apoio.configura(Apoio.empresa(1, "Empresa A", "empresa-teste"));
        // The Sefaz stub runs from the start, but the portal starts only in test 3.
        Apoio.iniciaSefaz();
        principal = fx(() -> {
            new Principal().start(new Stage());
            return Principal.getStage();
        });
        aguarda(() -> !((ImageView) no(principal, "imgLoading")).isVisible());
    }

    @AfterAll
    static void para() throws Exception {
        Apoio.paraPortal();
    }

    private static String log() {
        return ((TextArea) no(principal, "taLogAplicacao")).getText();
    }

    private static void clica(Stage stage, String texto) throws Exception {
        fx(() -> { botao(stage, texto).fire(); return null; });
    }

    @Test
    @Order(1)
    void semPortalOInicioAvisaSemConexao() throws Exception {
        // With no portal, the start reports no connection and the window stays visible. This
        // failed start logs no "Serviços iniciados.".
        clica(principal, "Iniciar processos");
        aguarda(() -> log().contains("Sem conexão. Não foi possível conectar ao webService."));
        assertTrue(principal.isShowing());
        clica(principal, "Parar processos");
        assertFalse(((Button) no(principal, "btnIniciarProcessos")).isDisabled());
    }

    @Test
    @Order(2)
    void bandejaSemProcessosMostraAviso() throws Exception {
        // Without running processes, the window refuses to hide and shows a dialog.
        clica(principal, "Enviar para bandeja");
        assertTrue(Apoio.mostraDialogo("Processos não iniciados"));
        assertTrue(principal.isShowing());
    }

    @Test
    @Order(3)
    void iniciarProcessosEnviaAsPendencias() throws Exception {
        CTeModel autorizar = Apoio.cte(1, true, true);
        // Portal data: one valid CT-e, the wrong-digit one, and one event of each type.
        Apoio.iniciaPortal(List.of(autorizar, REJEITADO), List.of(Apoio.evento(1, TipoEvento.CANCELAMENTO, autorizar),
                Apoio.evento(2, TipoEvento.CCE, autorizar), Apoio.evento(3, TipoEvento.INUTILIZACAO, Apoio.cte(10, true, true))));
        clica(principal, "Iniciar processos");
        aguarda(() -> log().contains("Serviços iniciados."));
        // Waits until list 0 of both CT-e and events is empty. The window has then gone to the
        // tray and only CT-e 2 remains in list 1.
        aguarda(() -> GET.getListaCTe(0).isEmpty() && GET.getListaEvento(0).isEmpty());
        assertFalse(principal.isShowing());
        assertEquals("Conectado.", ((Tooltip) Tray.getLoader().getNamespace().get("ttStatus")).getText());
        assertEquals(List.of(2L), GET.getListaCTe(1).stream().map(CTeModel::getId).toList());
        assertTrue(GET.getListaEvento(1).isEmpty());
    }

    @Test
    @Order(4)
    void listaDeDocumentosNaoAutorizados() throws Exception {
        clica(principal, "Documentos não autorizados");
        Stage lista = Lista.getStage();
        aguarda(() -> !((ImageView) no(lista, "imgLoading")).isVisible());
        TableView<CTeModel> ctes = no(lista, "tabViewCTe");
        assertEquals(REJEITADO.getChave(), ctes.getItems().get(0).getChave());
        assertTrue(((TableView<?>) no(lista, "tabViewEvento")).getItems().isEmpty());
        clica(lista, "Fechar");
        assertFalse(lista.isShowing());
    }

    @Test
    @Order(5)
    void menuDaBandejaEJanelaDeStatus() throws Exception {
        // AWT tray items cannot be clicked from the test, so their first listener is called
        // directly with a null event. The item at index 2 opens the status window.
        MenuItem principalItem = Tray.getTrayIcon().getPopupMenu().getItem(0);
        MenuItem statusItem = Tray.getTrayIcon().getPopupMenu().getItem(2);
        assertEquals("Principal", principalItem.getLabel());
        principalItem.getActionListeners()[0].actionPerformed(null);
        aguarda(principal::isShowing);
        clica(principal, "Enviar para bandeja");
        assertFalse(principal.isShowing());
        statusItem.getActionListeners()[0].actionPerformed(null);
        aguarda(() -> Tray.getStage().isShowing());
        clica(Tray.getStage(), "Principal");
        assertFalse(Tray.getStage().isShowing());
        assertTrue(principal.isShowing());
        statusItem.getActionListeners()[0].actionPerformed(null);
        aguarda(() -> Tray.getStage().isShowing());
        clica(Tray.getStage(), "Fechar");
        assertFalse(Tray.getStage().isShowing());
        statusItem.getActionListeners()[0].actionPerformed(null);
        aguarda(() -> Tray.getStage().isShowing());
        clica(Tray.getStage(), "Módulos");
        assertFalse(Tray.getStage().isShowing());
        assertTrue(Modulos.getStage().isShowing());
        // Closes the chooser so it does not stay open behind the next test.
        fx(() -> { Modulos.getStage().close(); return null; });
    }

    @Test
    @Order(6)
    void pararEIniciarDeNovo() throws Exception {
        clica(principal, "Parar processos");
        // Stopping logs synchronously and restores the buttons to their not-started state.
        assertTrue(log().endsWith("Serviços finalizados. \n"));
        assertFalse(((Button) no(principal, "btnIniciarProcessos")).isDisabled());
        assertFalse(((Button) no(principal, "btnPararProcessos")).isVisible());
        clica(principal, "Iniciar processos");
        // Splitting with limit -1 keeps trailing pieces. Three pieces mean two starts: the one in
        // test 3 and this one.
        aguarda(() -> log().split("Serviços iniciados.", -1).length == 3);
        // Every CT-e was handled earlier, so the newest cycle finds none pending.
        aguarda(() -> log().substring(log().lastIndexOf("Serviços iniciados.")).contains("0 CTe encontrado."));
    }
}
