/*
 * FXML controller for the tray status window. Each handler first closes that window through
 * Tray.getStage(), then either brings back the main stage held by Principal or starts a new
 * Modulos window on a fresh Stage.
 */
package App.Tray;

import App.Modulos.Modulos;
import App.Principal.Principal;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.stage.Stage;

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
        // The tray window is closed first so that only the main window stays on screen.
        // Principal.getStage() must already be non-null when this runs.
        sair();
        Principal.getStage().show();
    }

    @FXML
    private void sair() {
        Tray.getStage().close();
    }

    @FXML
    private void modulos() {
        try {
            sair();
            // Any exception thrown while the module window starts is logged here instead of being
            // passed to the FXML event handler.
            new Modulos().start(new Stage());
        } catch (Exception ex) {
            Logger.getLogger(TrayController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }

}
