/*
 * Backs the company registration window. It lists the companies from the shared static
 * CarregaXml.empresas and loads a picked one into a form. It adds, updates or deletes entries and
 * writes the list back with saveEmpresa. empSelect is the record the form edits. The state and
 * environment combo boxes write into it at once, while name and token are copied only on save. A
 * certificate is chosen through the Certificado window, which receives this controller and calls
 * atualizarComponentes. After a save or delete, ids are renumbered from 1, and the active company
 * CarregaXml.empresa is moved to its new id.
 */
package App.Empresas;

import App.Certificado.Certificado;
import App.Model.Ambientes;
import App.Model.EmpresaModel;
import App.Util.CarregaXml;

import Gov.tortazo.util.Estados;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.util.Duration;

public class EmpresasController implements Initializable
{

    /**
     * Both alerts are created once and reused, so each use overwrites the texts set before it.
     */
    private final Alert msgErro = new Alert(Alert.AlertType.ERROR);
    private final Alert msgInfo = new Alert(Alert.AlertType.INFORMATION);
    /**
     * This one Certificado instance is started again with a new Stage each time a certificate is
     * picked.
     */
    private final Certificado cert = new Certificado();
    /**
     * A blank record has id 0, so a save before any company is picked adds a new company.
     */
    private EmpresaModel empSelect = new EmpresaModel();

    @FXML
    private TableView<EmpresaModel> tabEmpresas;
    @FXML
    private TableColumn<EmpresaModel, String> tabColEmpresa;
    @FXML
    private TextField tfCertificado;
    @FXML
    private TextField tfToken;
    @FXML
    private TextField tfNomeEmpresa;
    @FXML
    private ComboBox<Estados> cbEstados;
    @FXML
    private ComboBox<Ambientes> cbAmbiente;
    @FXML
    private Pane msgSalvo;
    @FXML
    private ImageView imgLoading;
    @FXML
    private Text txtMensagem;

    @FXML
    private void sair()
    {
        Platform.runLater(() -> imgLoading.setVisible(true));
        // The companies are re-read before the main window rebuilds its combo box from them.
        CarregaXml.readEmpresas();
        Empresas.getPc().popularCbEmpresas();
        Platform.runLater(() -> imgLoading.setVisible(false));
        Empresas.getStage().close();
    }

    private void popularTableView()
    {
        try
        {
            // The list is re-read before each bind so the table shows what was last stored. On
            // failure the message is only printed and the table keeps its old items.
            CarregaXml.readEmpresas();
            tabColEmpresa.setCellValueFactory(new PropertyValueFactory("Nome"));
            tabEmpresas.setItems(FXCollections.observableArrayList(CarregaXml.empresas));
        }
        catch (Exception ex)
        {
            System.out.println(ex.getMessage());
        }
    }

    private void popularCbUF()
    {
        // addAll appends, so this relies on being called once, from initialize.
        this.cbEstados.getItems().addAll(Estados.getAll());
    }

    private void popularCbAmb()
    {
        this.cbAmbiente.getItems().addAll(Ambientes.getAll());
    }

    @FXML
    private void selecionarCertificado()
    {
        try
        {
            cert.start(new Stage());
            // The window is shown before the callback target is set. This order works because ec
            // is read only when the user confirms a certificate.
            Certificado.setEc(this);
        }
        catch (Exception ex)
        {
            msgErro.setTitle("Erro Inesperado");
            msgErro.setHeaderText("Não foi possível executar a ação");
            msgErro.setContentText(ex.toString());
            msgErro.show();
        }
    }

    @FXML
    private void getEstado()
    {
        // The choice goes straight into empSelect, which may be the table's own object, so the
        // record changes even if it is never saved.
        this.empSelect.setEstado(this.cbEstados.getSelectionModel().getSelectedItem());
    }

    @FXML
    private void getAmbiente()
    {
        this.empSelect.setAmbiente(this.cbAmbiente.getSelectionModel().getSelectedItem());
    }

    @FXML
    private void getEmpresa()
    {
        // A click on an empty area selects nothing, and the form keeps the record it had.
        if (this.tabEmpresas.getSelectionModel().getSelectedItem() == null)
        {
            return;
        }
        // empSelect becomes the table's own object, so later edits act on that entry directly.
        this.empSelect = this.tabEmpresas.getSelectionModel().getSelectedItem();

        this.tfNomeEmpresa.setText(this.empSelect.getNome());
        // A company saved without a certificate shows an empty certificate field.
        this.tfCertificado.setText(this.empSelect.getCertificado() == null ? "" : this.empSelect.getCertificado().getChaveAcesso() + " · " + this.empSelect.getCertificado().getCertAlias());
        this.tfToken.setText(this.empSelect.getToken());
        this.cbEstados.getSelectionModel().select(this.empSelect.getEstado());
        this.cbAmbiente.getSelectionModel().select(this.empSelect.getAmbiente());
    }

    @FXML
    public void salvarConfig()
    {
        try
        {
            // This edits the active company CarregaXml.empresa and saves the configuration, not
            // empSelect.
            CarregaXml.empresa.setNome(this.tfNomeEmpresa.getText());
            CarregaXml.empresa.setToken(this.tfToken.getText());
            CarregaXml.saveConfig();
        }
        catch (Exception e)
        {
            msgErro.setTitle("Erro Inesperado");
            msgErro.setHeaderText("Não foi possível executar a ação");
            msgErro.setContentText(e.toString());
            msgErro.show();
        }
    }

    @FXML
    private void excluirEmpresa()
    {
        // The active company cannot be deleted. The two are matched by id.
        if (this.empSelect.getId() == CarregaXml.empresa.getId())
        {
            msgInfo.setTitle("Atenção");
            msgInfo.setHeaderText("Impossível excluir a empresa selecionada!");
            msgInfo.setContentText("selecione outra empresa antes de exclui-la.");
            // The owner can only be set before the alert is first shown.
            if (msgInfo.getOwner() == null)
            {
                msgInfo.initOwner(Empresas.getStage());
            }
            msgInfo.show();
        }
        else
        {
            CarregaXml.empresas.remove(this.empSelect);
            // The ids are renumbered before saving so the stored ids stay consecutive. For
            // example, deleting id 2 from ids 1, 2 and 3 leaves ids 1 and 2.
            atualizaListaEmpresas();
            CarregaXml.saveEmpresa();
            popularTableView();
            this.tfNomeEmpresa.setText("");
            this.tfCertificado.setText("");
            this.tfToken.setText("");
            // Index 0 resets both combo boxes to their first entry.
            this.cbEstados.getSelectionModel().select(0);
            this.cbAmbiente.getSelectionModel().select(0);
            novaMensagem("Excluido com sucesso!");
        }
    }

    @FXML
    private void novaEmpresa()
    {
        // The new record has id 0, which salvarEmpresa treats as an insert.
        setEmpSelect(new EmpresaModel());
        this.tfNomeEmpresa.setText("");
        this.tfCertificado.setText("");
        this.tfToken.setText("");
        this.cbEstados.getSelectionModel().select(0);
        this.cbAmbiente.getSelectionModel().select(0);
    }

    @FXML
    private void salvarEmpresa()
    {
        getEmpSelect().setNome(this.tfNomeEmpresa.getText());
        getEmpSelect().setToken(this.tfToken.getText());
        if (CarregaXml.empresas == null)
        {
            // When nothing has been loaded, the list is created so the first company can be added.
            CarregaXml.empresas = new ArrayList<>();
        }
        if (getEmpSelect().getId() == 0)
        {
            // A new id is the highest id plus one. Ids 1, 2 and 5 give 6, and an empty list gives
            // 1.
            int maxId = 0;
            for (EmpresaModel e : CarregaXml.empresas)
            {
                if (e.getId() > maxId)
                {
                    maxId = e.getId();
                }
            }
            getEmpSelect().setId(maxId + 1);
            CarregaXml.empresas.add(getEmpSelect());
        }
        else
        {
            // This replaces the entry with the same id. set is not a structural change, so it does
            // not break the running for-each.
            for (EmpresaModel e : CarregaXml.empresas)
            {
                if (e.getId() == getEmpSelect().getId())
                {
                    CarregaXml.empresas.set(CarregaXml.empresas.indexOf(e), getEmpSelect());
                }
            }
        }
        // Renumbering needs the active company's id, so it is skipped when there is no active
        // company.
        if (CarregaXml.empresa != null)
        {
            atualizaListaEmpresas();
        }
        CarregaXml.saveEmpresa();
        popularTableView();
        novaMensagem("Salvo com sucesso!");
    }

    private void atualizaListaEmpresas()
    {
        // Each entry is numbered 1..n in list order. When an entry holds the active company's id,
        // the active company takes the new number and the configuration is saved. For example, ids
        // 1, 3 and 4 with 3 active become 1, 2 and 3, and 2 becomes active.
        int i = 1;
        List<EmpresaModel> emp = new ArrayList<>();
        for (EmpresaModel e : CarregaXml.empresas)
        {
            if (e.getId() == CarregaXml.empresa.getId())
            {
                CarregaXml.empresa.setId(i);
                CarregaXml.saveConfig();
            }
            e.setId(i);
            emp.add(e);
            i++;
        }
        // The renumbered copy replaces the shared static list.
        CarregaXml.empresas = emp;
    }

    private void novaMensagem(String s)
    {
        this.txtMensagem.setText(s);
        // The message appears at full opacity, stays for 2000 ms, then fades out over 3000 ms.
        this.msgSalvo.setOpacity(1d);
        tarefaAgendada(2000);
    }

    private void tarefaAgendada(int milisec)
    {
        // A daemon timer does not keep the JVM alive after the window closes.
        Timer timer = new Timer(true);
        timer.schedule(new NovaMensagem(), milisec);
    }

    class NovaMensagem extends TimerTask
    {

        @Override
        public void run()
        {
            // TimerTask runs on the timer thread, so the fade is handed to the FX thread.
            Platform.runLater(() ->
            {
                FadeTransition ft = new FadeTransition(Duration.millis(3000), msgSalvo);
                ft.setFromValue(1d);
                ft.setToValue(0d);
                ft.play();
            });
        }

    }

    /**
     * Certificado's window calls this only after it has set a certificate, which is why
     * getCertificado is not checked for null here. It also reloads the token and combo boxes from
     * empSelect.
     */
    public void atualizarComponentes()
    {
        this.tfCertificado.setText(this.empSelect.getCertificado().getChaveAcesso() + " · " + this.empSelect.getCertificado().getCertAlias());
        this.tfToken.setText(this.empSelect.getToken());
        this.cbEstados.getSelectionModel().select(this.empSelect.getEstado());
        this.cbAmbiente.getSelectionModel().select(this.empSelect.getAmbiente());
    }

    /**
     * @return the empSelect
     */
    public EmpresaModel getEmpSelect()
    {
        return empSelect;
    }

    /**
     * @param empSelect the empSelect to set
     */
    private void setEmpSelect(EmpresaModel empSelect)
    {
        this.empSelect = empSelect;
    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        popularTableView();
        // The combo boxes are filled and the loading image hidden after initialize returns. The
        // saved-message pane stays invisible until the first message.
        Platform.runLater(() ->
        {
            popularCbAmb();
            popularCbUF();
            imgLoading.setVisible(false);
            msgSalvo.setOpacity(0d);
        });
    }

}
