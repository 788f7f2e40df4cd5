package App.Tray;

import App.Principal.Principal;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;

public class TrayController implements Initializable {

    @FXML
    public Label lblEmProcessamento;
    @FXML
    public Label lblSegundos;
    @FXML
    public Label lblStatus;
    @FXML
    public Tooltip ttStatus;

    @FXML
    public void showPrincipal() {
        // Hides the status window before the main window is shown.
        sair();
        Principal.getStage().show();
    }

    @FXML
    private void sair() {
        Tray.getStage().close();
    }

    @FXML
    private void modulos() {

    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }

}
