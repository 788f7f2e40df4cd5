/*
 * Each test starts from prepara's empty Config and opens windows through fx. Startup and
 * certificate reading go on after start returns, so tests wait on the loading image or on log
 * text. Assertions check both the controls and the saved Config/empresas.xml.
 */
package App.Principal;

import App.Apoio;
import App.Empresas.Empresas;
import App.Model.Ambientes;
import App.Model.CertificadoModel;
import App.Model.EmpresaModel;
import App.Util.CarregaXml;
import App.Util.ConfigModulo;

import Gov.tortazo.util.Estados;

import java.util.List;

import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static App.Apoio.aguarda;
import static App.Apoio.botao;
import static App.Apoio.fx;
import static App.Apoio.no;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Janela principal, cadastro de empresas, configuração e repositório de certificados.
 */
class PrincipalTest {

    /**
     * Both companies use the alias that has a private key, so either one can authenticate.
     */
    private final EmpresaModel a = Apoio.empresa(1, "Empresa A", "empresa-teste");
    private final EmpresaModel b = Apoio.empresa(2, "Empresa B", "empresa-teste");

    @BeforeEach
    void prepara() throws Exception {
        Apoio.prepara();
    }

    /**
     * Returns only once the loading image is hidden, which marks the end of the window's startup
     * work.
     */
    private Stage abrePrincipal() throws Exception {
        Stage stage = fx(() -> {
            new Principal().start(new Stage());
            return Principal.getStage();
        });
        aguarda(() -> !((ImageView) no(stage, "imgLoading")).isVisible());
        return stage;
    }

    private String log(Stage stage) {
        return ((TextArea) no(stage, "taLogAplicacao")).getText();
    }

    @Test
    void inicioMostraEmpresaAtivaEAutenticaCertificado() throws Exception {
        Apoio.configura(a, b);
        // Only the in-memory active company is cleared; the saved configuration still names
        // Empresa A.
        CarregaXml.empresa = null;
        Stage stage = abrePrincipal();
        aguarda(() -> log(stage).contains("Certificado autenticado."));
        assertTrue(log(stage).startsWith("Empresa A\nLendo repositorio de certificados"));
        assertEquals("Empresa A", ((ComboBox<?>) no(stage, "cbEmpresa")).getValue().toString());
    }

    @Test
    void certificadoSemChavePrivadaNaoEAutenticado() throws Exception {
        // The "confiavel" alias has no private key. A missing log line cannot be waited for, so
        // the test sleeps a fixed second instead.
        Apoio.configura(Apoio.empresa(1, "Empresa A", "confiavel"));
        Stage stage = abrePrincipal();
        Thread.sleep(1000);
        assertTrue(log(stage).contains("Lendo repositorio de certificados"));
        assertFalse(log(stage).contains("Certificado autenticado."));
    }

    @Test
    void configuracaoEEmpresasVoltamAoReiniciar() throws Exception {
        // Config was just emptied, so nothing is read and the environment keeps its default P.
        assertFalse(CarregaXml.readConfig());
        assertEquals(ConfigModulo.Ambiente.P, ConfigModulo.AMBIENTE);
        Apoio.configura(a, b);
        // Saves a second time with B active, then clears memory, so only readConfig can restore
        // both values.
        CarregaXml.empresa = b;
        CarregaXml.saveConfig();
        CarregaXml.empresas = null;
        CarregaXml.empresa = null;
        assertTrue(CarregaXml.readConfig());
        assertEquals(2, CarregaXml.empresas.size());
        // assertSame requires the active company to be the list element itself, not an equal copy.
        assertSame(CarregaXml.empresas.get(1), CarregaXml.empresa);
        assertEquals("Empresa B", CarregaXml.empresa.getNome());
        assertEquals(Estados.RS, CarregaXml.empresa.getEstado());
        assertEquals("empresa-teste", CarregaXml.empresa.getCertificado().getCertAlias());
        assertEquals(ConfigModulo.Ambiente.LH, ConfigModulo.AMBIENTE);
        assertEquals("1", CarregaXml.Tempo);
    }

    @Test
    void cadastroDeEmpresas() throws Exception {
        Apoio.configura(a, b);
        Stage principal = abrePrincipal();
        fx(() -> { botao(principal, "Empresas").fire(); return null; });
        Stage emp = Empresas.getStage();
        TableView<EmpresaModel> tabela = no(emp, "tabEmpresas");
        fx(() -> {
            // Saving a new company writes the file, and the new company gets the next id, 3.
            botao(emp, "Nova").fire();
            ((TextField) no(emp, "tfNomeEmpresa")).setText("Empresa C");
            ((TextField) no(emp, "tfToken")).setText("token-c");
            ((ComboBox<Estados>) no(emp, "cbEstados")).getSelectionModel().select(Estados.SP);
            ((ComboBox<Ambientes>) no(emp, "cbAmbiente")).getSelectionModel().select(Ambientes.PRODUCAO);
            botao(emp, "Salvar").fire();
            return null;
        });
        EmpresaModel c = Apoio.gravadas().get(2);
        assertEquals(3, c.getId());
        assertEquals("Empresa C", c.getNome());
        assertEquals(Estados.SP, c.getEstado());
        assertEquals(Ambientes.PRODUCAO, c.getAmbiente());

        // Clicks with a row selected and then with none. The form keeps Empresa C and an empty
        // certificate field, so a click with no selection leaves the fields unchanged. The handler
        // is called with a null event.
        fx(() -> {
            tabela.getSelectionModel().select(2);
            tabela.getOnMouseClicked().handle(null);
            tabela.getSelectionModel().clearSelection();
            tabela.getOnMouseClicked().handle(null);
            return null;
        });
        assertEquals("Empresa C", ((TextField) no(emp, "tfNomeEmpresa")).getText());
        assertEquals("", ((TextField) no(emp, "tfCertificado")).getText());

        fx(() -> {
            tabela.getSelectionModel().select(1);
            tabela.getOnMouseClicked().handle(null);
            ((TextField) no(emp, "tfNomeEmpresa")).setText("Empresa B2");
            botao(emp, "Salvar").fire();
            return null;
        });
        List<EmpresaModel> gravadas = Apoio.gravadas();
        assertEquals("Empresa B2", gravadas.get(1).getNome());
        assertEquals(3, gravadas.size());

        // Row 0 is the active company. Both delete attempts leave three records and raise the
        // refusal dialog.
        fx(() -> {
            tabela.getSelectionModel().select(0);
            tabela.getOnMouseClicked().handle(null);
            botao(emp, "Excluir").fire();
            botao(emp, "Excluir").fire();
            return null;
        });
        assertEquals(3, Apoio.gravadas().size());
        assertTrue(Apoio.mostraDialogo("Impossível excluir a empresa selecionada!"));

        // Deleting B2 leaves C second, and its saved id becomes 2, so ids follow list position
        // after a deletion.
        fx(() -> {
            tabela.getSelectionModel().select(1);
            tabela.getOnMouseClicked().handle(null);
            botao(emp, "Excluir").fire();
            botao(emp, "Fechar").fire();
            return null;
        });
        gravadas = Apoio.gravadas();
        assertEquals(2, gravadas.size());
        assertEquals("Empresa C", gravadas.get(1).getNome());
        assertEquals(2, gravadas.get(1).getId());
        assertFalse(emp.isShowing());
        // Closing Empresas refreshes the main combo box to the saved list, with the same active
        // instance selected.
        ComboBox<EmpresaModel> cb = no(principal, "cbEmpresa");
        assertEquals(2, cb.getItems().size());
        assertSame(CarregaXml.empresa, cb.getValue());
    }

    @Test
    void selecaoDeCertificadoDoRepositorio() throws Exception {
        Apoio.configura(a);
        Stage principal = abrePrincipal();
        fx(() -> { botao(principal, "Empresas").fire(); return null; });
        Stage emp = Empresas.getStage();
        TableView<EmpresaModel> empresas = no(emp, "tabEmpresas");
        // The first pass accepts the certificate window's default selection, and the alias must
        // stay "empresa-teste".
        fx(() -> {
            empresas.getSelectionModel().select(0);
            empresas.getOnMouseClicked().handle(null);
            botao(emp, "...").fire();
            botao(App.Certificado.Certificado.getStage(), "Selecionar").fire();
            return null;
        });
        assertEquals("empresa-teste", fx(() -> empresas.getItems().get(0).getCertificado().getCertAlias()));
        fx(() -> { botao(emp, "...").fire(); return null; });
        Stage cert = App.Certificado.Certificado.getStage();
        TableView<CertificadoModel> tabela = no(cert, "tabCert");
        CertificadoModel escolhido = tabela.getItems().stream().filter(c -> c.getCertAlias().equals("empresa-teste")).findFirst().orElseThrow();
        // Entries show the access key in lowercase hex and the expiry date as dd/MM/yyyy.
        assertTrue(escolhido.getChaveAcesso().matches("[0-9a-f]+"));
        assertTrue(escolhido.getCertVencimento().matches("\\d{2}/\\d{2}/\\d{4}"));
        fx(() -> {
            tabela.getSelectionModel().select(escolhido);
            botao(cert, "Selecionar").fire();
            return null;
        });
        // Fixed pause before reading the field. The field text is the key, " · " and the alias.
        Thread.sleep(500);
        assertEquals(escolhido.getChaveAcesso() + " · empresa-teste", fx(() -> ((TextField) no(emp, "tfCertificado")).getText()));
        assertFalse(cert.isShowing());
    }

    @Test
    void mudancaDaEmpresaAtiva() throws Exception {
        Apoio.configura(a, b);
        Stage stage = abrePrincipal();
        aguarda(() -> log(stage).contains("Certificado autenticado."));
        ComboBox<EmpresaModel> cb = no(stage, "cbEmpresa");
        // show, select and hide reproduce a user's pick, which triggers a new certificate
        // authentication.
        fx(() -> {
            cb.show();
            cb.getSelectionModel().select(CarregaXml.empresas.get(1));
            cb.hide();
            return null;
        });
        aguarda(() -> log(stage).contains("Certificado autenticado."));
        // The log starts over with the new company's name, and the choice is persisted for
        // readConfig.
        assertTrue(log(stage).startsWith("Empresa B\n"));
        CarregaXml.empresa = null;
        assertTrue(CarregaXml.readConfig());
        assertEquals("Empresa B", CarregaXml.empresa.getNome());
    }

    @Test
    void limparLog() throws Exception {
        Apoio.configura(a);
        Stage stage = abrePrincipal();
        // Waits for some output so that clearing has text to remove.
        aguarda(() -> !log(stage).isEmpty());
        fx(() -> { botao(stage, "Limpar log").fire(); return null; });
        assertEquals("", log(stage));
    }
}
