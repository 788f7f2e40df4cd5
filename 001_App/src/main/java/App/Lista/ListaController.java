/*
 * Fills two read-only tables, one of CTe documents and one of CTe events, from lists fetched
 * through GET with the argument 1. initialize starts the loading on a daemon thread so the FXML
 * load is not blocked. The task sets the column factories, fetches both lists in order and posts
 * each one to its table with Platform.runLater. It then hides the loading image whether or not a
 * fetch failed. sair closes the window through the Stage held statically by Lista.
 */
package App.Lista;

import App.Model.CTeModel;
import App.Model.EventoCTeModel;

import WebService.GET;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;

public class ListaController implements Initializable {

    /**
     * Holds the most recent worker; each exec_th call replaces it without waiting for or stopping
     * the previous one.
     */
    private Thread thread;
    
    @FXML
    private TableView<CTeModel> tabViewCTe;
    
    @FXML
    private TableColumn<CTeModel, String> tabNumero;
    
    @FXML
    private TableColumn<CTeModel, String> tabChave;
    
    @FXML
    private TableColumn<CTeModel, String> tabTomador;
    
    @FXML
    private TableColumn<CTeModel, String> tabSituacao;
    
    @FXML
    private TableView<EventoCTeModel> tabViewEvento;
    
    @FXML
    private TableColumn<EventoCTeModel, String> tabNumCTe;
    
    @FXML
    private TableColumn<EventoCTeModel, String> tabJust;
    
    @FXML
    private TableColumn<EventoCTeModel, String> tabSequencia;
    
    @FXML
    private TableColumn<EventoCTeModel, String> tabTipo;
    
    @FXML
    private ImageView imgLoading;
    
    @FXML
    private void sair() {
        Lista.getStage().close();
    }

    private Task<Void> popularTableView() {
        
        return new Task<Void>() {
            @Override
            protected Void call() {
                try {
                    populaCTe();
                    populaEvento();
                    
                } catch (Exception ex) {
                    // If populaCTe throws, populaEvento never runs, so the event table stays empty
                    // and the error is only logged.
                    Logger.getLogger(ListaController.class.getName()).log(Level.SEVERE, null, ex);
                    return null;
                } finally {
                    // This runs on both success and failure, and it goes through runLater because
                    // the task executes off the FX thread.
                    Platform.runLater(() -> imgLoading.setVisible(false));
                }
                return null;
            }
        };
    }

    private void populaCTe() {
        
        // Each factory reads the named bean property through its getter, so "numeroFiscal" calls
        // CTeModel.getNumeroFiscal. A misspelt name yields empty cells rather than an error.
        tabNumero.setCellValueFactory(
                new PropertyValueFactory<>("numeroFiscal"));

        tabChave.setCellValueFactory(
                new PropertyValueFactory<>("chave"));

        tabTomador.setCellValueFactory(
                new PropertyValueFactory<>("tomadorNome"));

        tabSituacao.setCellValueFactory(
                new PropertyValueFactory<>("situacao"));

        // The list is fetched on this background thread and handed to the table on the FX thread.
        ObservableList<CTeModel> ctes = FXCollections.observableArrayList(GET.getListaCTe(1));
        Platform.runLater(() -> tabViewCTe.setItems(ctes));
    }

    private void populaEvento() {
        
        tabNumCTe.setCellValueFactory(
                new PropertyValueFactory<>("numeroFiscal"));

        tabJust.setCellValueFactory(
                new PropertyValueFactory<>("justificativa"));

        tabSequencia.setCellValueFactory(
                new PropertyValueFactory<>("sequencia"));

        tabTipo.setCellValueFactory(
                new PropertyValueFactory<>("tipo"));

        ObservableList<EventoCTeModel> eventos = FXCollections.observableArrayList(GET.getListaEvento(1));
        Platform.runLater(() -> tabViewEvento.setItems(eventos));
    }

    public void exec_th(Task<Void> task) {
        thread = new Thread(task);
        thread.setName("ga-a3-task-th-service");
        // The thread is a daemon so this worker does not keep the JVM alive once the windows
        // close.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void initialize(URL location, ResourceBundle rb) {
        exec_th(popularTableView());
    }
}
