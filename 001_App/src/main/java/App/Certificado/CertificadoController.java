/*
 * Backs the certificate window. While the FXML is loaded, it fills a table with the certificates
 * returned by MetodosUtil.GetCertf. On confirm, it writes the selected certificate into the
 * company being edited in the opening EmpresasController and asks that controller to refresh its
 * fields, then closes the window through the stage held by Certificado.
 */
package App.Certificado;

import App.Model.CertificadoModel;
import App.Util.MetodosUtil;

import java.io.IOException;
import java.net.URL;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

public class CertificadoController implements Initializable
{

    @FXML
    private TableView<CertificadoModel> tabCert;
    @FXML
    private TableColumn<CertificadoModel, String> tabColAlias;
    @FXML
    private TableColumn<CertificadoModel, String> tabColChave;
    @FXML
    private TableColumn<CertificadoModel, String> tabColVencimento;

    @FXML
    private void sair()
    {
        Certificado.getStage().close();
    }

    private void popularTableView()
    {
        try
        {
            // The property names are resolved by reflection to getters such as getCertAlias. A
            // name with no matching getter leaves the column blank instead of throwing.
            tabColAlias.setCellValueFactory(new PropertyValueFactory("CertAlias"));
            tabColChave.setCellValueFactory(new PropertyValueFactory("ChaveAcesso"));
            tabColVencimento.setCellValueFactory(new PropertyValueFactory("CertVencimento"));
            tabCert.setItems(FXCollections.observableArrayList(MetodosUtil.GetCertf()));
        }
        catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException | NoSuchProviderException ex)
        {
            // If reading the key store fails, the table stays empty and the error is only logged.
            Logger.getLogger(CertificadoController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    public void salvarCertificado()
    {
        // Read the selection before sair() closes the window. With no row selected, the company
        // keeps its certificate and the window just closes.
        CertificadoModel c = tabCert.getSelectionModel().getSelectedItem();
        if (c != null)
        {
            // The update is queued on the FX thread, so it runs after sair() has closed this
            // window.
            Platform.runLater(() ->
            {
                // This changes only the in-memory company record. Nothing is written to disk until
                // the company is saved in its own window.
                Certificado.getEc().getEmpSelect().setCertificado(c);
                Certificado.getEc().atualizarComponentes();
            });
        }
        sair();
    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        // This runs inside FXMLLoader.load, before Certificado stores the stage.
        popularTableView();
    }

}
